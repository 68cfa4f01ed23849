package ru.pelraro.instantmessanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.flat.main.MainActivity;
import ru.pelraro.jproto.wim.dto.request.WimRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: App from the manifest, then the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsEveryComponentAndShowsTheLauncher() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        for (Field field : AppComponents.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                assertNotNull(field.getName(), field.get(null));
            }
        }
        assertEquals(app.getString(2131231594), WimRequest.DEV_ID);
        assertTrue(App.getVoip() != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.main_content));
    }
}
