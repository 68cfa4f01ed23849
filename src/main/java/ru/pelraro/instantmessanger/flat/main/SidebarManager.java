/*
 * Sets up the start drawer's menu. It adds a teaser view, gives the five rows one click handler,
 * and fills in the profile's name, status and accounts row now and each time the drawer opens. The
 * profile row opens the status chooser and closes an unpinned drawer, settings goes through the
 * activity's IntentHandler as a preferences link, and sign-out starts a manual offline session.
 * The lock-mode calls keep a pinned drawer open and let a closed one be swiped open again.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.mobile.registration.ChooseAccountActivity;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.ManualOfflineSession;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.modernui.about.AboutActivity;
import ru.pelraro.instantmessanger.modernui.status.StatusChooserFragment;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.widget.MadUserViewTeaserImpl;
import ru.pelraro.widget.drawerlayout.DrawerLayout;

/**
 * The main screen's sidebar: the start drawer of its drawer layout, held open when pinned. It
 * shows the profile's name and status (a tap chooses the status), the phone and Facebook links,
 * Settings, About, with two or more profiles Accounts, and manual offline (then sign-out).
 */
public class SidebarManager {
    public final DrawerLayout drawerLayout;
    private final MainActivity activity;
    private final View menu;

    public SidebarManager(final MainActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        menu = drawerLayout.findViewById(R.id.main_drawer_menu);
        ((ViewGroup) menu).addView(new MadUserViewTeaserImpl(activity, null, 0), 1);
        // One shared listener picks the action by row id. Any row not matched, which among the
        // wired rows is only the accounts row, opens the account chooser with all profiles.
        View.OnClickListener rows = new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                if (row.getId() == R.id.main_drawer_profile) {
                    StatusChooserFragment.show(activity);
                    // A pinned, multi-pane sidebar stays open beside the chooser.
                    if (!activity.isSidebarPinned()) {
                        SidebarManager.this.drawerLayout.setDrawerClosed(GravityCompat.START);
                    }
                } else if (row.getId() == R.id.main_drawer_settings) {
                    activity.intentHandler.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("preferences://general")));
                } else if (row.getId() == R.id.main_drawer_about) {
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                } else if (row.getId() == R.id.main_drawer_sign_out) {
                    ManualOfflineSession.start(AppComponents.profileController.getCurrentProfile());
                } else {
                    ChooseAccountActivity.start(activity, AppComponents.profileController.profiles);
                }
            }
        };
        for (int id : new int[] {R.id.main_drawer_profile, R.id.main_drawer_settings, R.id.main_drawer_about, R.id.main_drawer_accounts, R.id.main_drawer_sign_out}) {
            menu.findViewById(id).setOnClickListener(rows);
        }
        // Rebinding on every open picks up name, status or profile-count changes made while the
        // drawer was shut; other drawers opening are ignored.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView == menu) {
                    bindProfile();
                }
            }
        });
        // Bound once now, so the menu is filled even when it is already showing.
        bindProfile();
    }

    /** Shows the current profile's name (its login when it has no nickname) and status. */
    void bindProfile() {
        ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        // With no profile, the rows keep their last text.
        if (profile == null) {
            return;
        }
        ((TextView) menu.findViewById(R.id.main_drawer_name)).setText(TextUtils.isEmpty(profile.accountInfo.nickname)
                ? profile.getUid() : profile.accountInfo.nickname);
        // Extended shows the profile's own status text, Online and Invisible use their strings,
        // and any other status reads as offline.
        StatusType status = profile.getStatus();
        ((TextView) menu.findViewById(R.id.main_drawer_status)).setText(status == StatusType.Extended ? profile.profileData.extStatusText
                : activity.getString(status == StatusType.Online ? R.string.status_online
                : status == StatusType.Invisible ? R.string.status_invisible : R.string.main_drawer_offline));
        // The accounts row shows only with two or more profiles; with one there is nothing to
        // switch to.
        AndroidUtils.setVisibleOrGone(menu.findViewById(R.id.main_drawer_accounts), AppComponents.profileController.profiles.size() >= 2);
    }

    /** Keeps the pinned sidebar open beside the content. */
    public void updatePinnedSidebar() {
        // Locked open, the drawer cannot be closed by the user until a later lock-mode change,
        // such as the one in onSidebarClosed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.START);
    }

    /** A closed sidebar opens again by a swipe. */
    public void onSidebarClosed() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
    }
}
