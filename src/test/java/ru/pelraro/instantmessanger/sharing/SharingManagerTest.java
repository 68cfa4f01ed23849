/*
 * Checks SharingManager's outward sharing from a MainActivity built by Robolectric. Setup clears
 * the manager's static instance and registers two activities that accept ACTION_SEND for images,
 * so the share dialog and the app stripe have known targets. The dialog test picks a target, reads
 * the usage stored in the "sharing" preferences and expects that target to rank first next time.
 * The stripe test waits for its icons and checks that the tapped one launches, and the clipboard
 * test runs ShareToClipboardActivity on a text extra.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.flat.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing out to other apps, ranked by use, and to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest {
    private Activity activity;
    private UriShareSource source;

    @Before
    public void setUp() throws Exception {
        // Nulling the private static field by reflection keeps whatever an earlier test left there
        // from carrying into this one.
        Field instance = SharingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (String app : new String[]{"com.whatsapp", "com.google.android.gm"}) {
            ComponentName component = new ComponentName(app, app + ".Send");
            shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        source = new UriShareSource(activity, "image/jpeg", Uri.parse("content://com.example.photos/7"));
    }

    /**
     * Shows the media dialog, runs pending main-thread work so it appears, and lays its list out
     * at 1000 by 1000 pixels; without measure and layout the RecyclerView has no view holders and
     * findViewHolderForAdapterPosition returns null.
     */
    private RecyclerView openDialog() {
        SharingManager.showShareDialog(source, SharingManager.ShareTarget.MEDIA);
        ShadowLooper.idleMainLooper();
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.share_items);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void shareDialogRanksTargetsByStoredUse() throws Exception {
        RecyclerView list = openDialog();
        // The two apps and the app's own main screen, which takes shares.
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping position 1 starts ACTION_SEND with the source URI as the stream extra and stores
        // one use for that app's package.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(source.uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        String chosen = sent.getComponent().getPackageName();
        String stored = activity.getSharedPreferences("sharing", Context.MODE_PRIVATE).getString("items", "");
        // Within the chosen app's JSON object, package_name must be followed by a usage_count
        // whose first digit is 1 to 9.
        assertTrue(stored, stored.matches(".*\"package_name\":\"" + chosen + "\"[^}]*\"usage_count\":[1-9].*"));
        // A second tap on the same item raises that count again, and the test expects the package
        // to lead when the dialog reopens.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        openDialog().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Started intents queue up; this drops the one from the second tap, so the next intent
        // read is the one from the reopened dialog's top item.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(chosen, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void stripeShowsTopAppsAndSharesToTheOneTapped() throws Exception {
        // onFinishInflate is called by hand because the view is built in code rather than
        // inflated, and the share source must be set before showItems.
        ExternalAppStripeView_ stripe = new ExternalAppStripeView_(activity);
        stripe.onFinishInflate();
        stripe.shareSource = source;
        stripe.showItems(activity);
        LinearLayout icons = (LinearLayout) stripe.findViewById(R.id.container);
        // Icons appear asynchronously, so the loop idles the main looper every 20 ms for up to 100
        // rounds, about two seconds.
        for (int i = 0; i < 100 && icons.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Of the listed apps only the two installed ones are offered.
        assertEquals(2, icons.getChildCount());

        // Earlier starts are cleared so the wait below sees only the intent from this tap.
        shadowOf(activity).clearNextStartedActivities();
        icons.getChildAt(0).performClick();
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The first icon must launch the package of the first entry in SharingManager.getTopItems.
        assertEquals(SharingManager.getTopItems().get(0).package_name, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void clipboardTargetCopiesTheSharedText() {
        // setup runs the activity through its lifecycle, during which the text extra is copied.
        ActivityController<ShareToClipboardActivity> clipboard = Robolectric.buildActivity(ShareToClipboardActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, "https://chat.messenger.example/j/42")).setup();
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://chat.messenger.example/j/42", manager.getPrimaryClip().getItemAt(0).getText().toString());
        // Once the copy is made the activity finishes itself with RESULT_OK.
        assertTrue(clipboard.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clipboard.get()).getResultCode());
    }
}
