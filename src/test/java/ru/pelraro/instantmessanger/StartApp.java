/*
 * Runs the app under Robolectric against a local StandInServer and prints what its first screen
 * shows. host_alias is pointed at the server before MainActivity is built, so the app talks to it
 * from the start. If the launcher finishes and asks for another activity, that activity is built
 * from the same intent instead, and the visible text of its window is printed. The server is
 * stopped even when a step throws.
 */
package ru.pelraro.instantmessanger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ru.pelraro.instantmessanger.flat.main.MainActivity;
import stubserver.StandInServer;

/**
 * The start command (see README): starts the stand-in server, points host_alias at it, runs the
 * app under Robolectric (App from the manifest, then MainActivity) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            App.getPrefs().edit().putString("host_alias", server.getAlias()).commit();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // The launcher counts as handed over only when it is finishing and has started
            // something; otherwise the launcher itself is printed.
            if (activity.isFinishing() && next != null) {
                // With no profile the launcher hands over to the registration entry.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Stand-in server: " + server.getAlias());
            System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each visible TextView's non-empty text. A view
     * that is not visible hides its whole subtree. The indent is passed down unchanged, so every
     * printed line has the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
