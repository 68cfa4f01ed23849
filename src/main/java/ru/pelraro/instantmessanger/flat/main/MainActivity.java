package ru.pelraro.instantmessanger.flat.main;

import android.os.Bundle;

import com.cyrevia.mobile.registration.PreRegistrationActivity_;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The launcher: the main screen of the signed-in profile.
 */
public class MainActivity extends ChatActivity {
    /** The list of the profile's contacts. */
    ContactListFragment contactListFragment;
    public DrawerLayout drawerLayout;
    SidebarManager sidebarManager;

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_drawer);
        drawerLayout = findViewById(R.id.main_drawer);
        sidebarManager = new SidebarManager(drawerLayout);
        new MainActionBar(findViewById(R.id.main_menu_button), new OpenSidebarListener(this));
        if (AppComponents.profileController.getCurrentProfile() == null) {
            PreRegistrationActivity_.createIntentBuilder(this).start();
            finish();
        } else if (savedInstanceState == null) {
            contactListFragment = new ContactListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, contactListFragment).commit();
        } else {
            contactListFragment = (ContactListFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        }
    }
}
