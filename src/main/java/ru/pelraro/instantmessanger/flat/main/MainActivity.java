/*
 * Sets up the drawer layout, sidebar, intent handler and bar, then sends the user to
 * pre-registration and closes if no profile is signed in. Otherwise it follows sign-out events
 * back to pre-registration. It adds the contact list fragment on a fresh start or finds the
 * restored one. IntentHandler processes the launching intent and every later one, and successful
 * gallery results go to GalleryLauncher.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.controller.GalleryLauncher;
import com.cyrevia.mobile.registration.PreRegistrationActivity_;

import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.event.SignOutEvent;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.ProfileFlag;
import ru.pelraro.toolkit.eventbus.handlers.EventHandler;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The launcher: the main screen of the signed-in profile; IntentHandler routes its intents.
 */
public class MainActivity extends ChatActivity {
    /** The list of the profile's contacts. */
    ContactListFragment contactListFragment;
    public DrawerLayout drawerLayout;
    SidebarManager sidebarManager;
    IntentHandler intentHandler;
    Subscription signOut;

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_drawer);
        drawerLayout = findViewById(R.id.main_drawer);
        // The sidebar, intent handler and bar are set up before the sign-in check, so they exist
        // even when the screen finishes at once.
        sidebarManager = new SidebarManager(this, drawerLayout);
        intentHandler = new IntentHandler(this);
        new MainActionBar(findViewById(R.id.main_menu_button), new OpenSidebarListener(this));
        // New chat opens the contact picker in its default mode.
        findViewById(R.id.main_new_chat).setOnClickListener(v -> startActivity(ChatController.createIntent(this, null).putExtra("start for", 4)));
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        // With no profile, or one without the SIGNED_IN flag, pre-registration starts and this
        // screen finishes. The return skips the subscription and the fragment, which leaves
        // signOut null for onDestroy.
        if (profile == null || !profile.hasFlag(ProfileFlag.SIGNED_IN)) {
            PreRegistrationActivity_.createIntentBuilder(this).start();
            finish();
            return;
        }
        // Signed out from here, the screen gives way to the sign-in screens.
        signOut = App.getEventBus().subscribe(new EventHandler<SignOutEvent>(SignOutEvent.class) {
            @Override
            public void handle(SignOutEvent event) {
                // Starting the next screen and finishing run on the UI thread, whatever thread
                // delivers the event.
                runOnUiThread(() -> {
                    PreRegistrationActivity_.createIntentBuilder(MainActivity.this).start();
                    finish();
                });
            }
        });
        App.getInstance().checkLibverifyAccount();
        // On recreation the fragment manager has already restored the list, and adding it again
        // would stack a second one, so the existing one is found by its container instead.
        if (savedInstanceState == null) {
            contactListFragment = new ContactListFragment();
            // commitNow attaches the fragment before handleIntent runs below.
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, contactListFragment).commitNow();
        } else {
            contactListFragment = (ContactListFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        }
        intentHandler.handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // signOut is null when onCustomCreate left early.
        if (signOut != null) {
            signOut.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // From now on getIntent() returns this intent.
        setIntent(intent);
        intentHandler.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is passed on; a cancelled one is dropped.
        if (requestCode == GalleryLauncher.REQUEST_GALLERY && resultCode == RESULT_OK) {
            GalleryLauncher.onResult(data);
        }
    }

    /** On a multi-pane screen the sidebar stays open beside the content. */
    boolean isSidebarPinned() {
        return AndroidUtils.isMultiPane(this);
    }

    /** Takes away every screen shown over the contact list. */
    void clearFragments() {
        // Pops every back-stack entry synchronously, leaving the contact list, which was added
        // outside the back stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The contact list is the one tab: selecting it brings the list back. */
    void selectTab(MainTabs.Tab tab) {
        // The tab argument is ignored, since there is only one tab.
        clearFragments();
    }
}
