package com.cyrevia.mobile.controller;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * The signed-in profiles, loaded from their stored rows; the first one is the current profile.
 */
public class ProfileController {
    /**
     * Told when a profile is added or signs out.
     */
    public interface Listener {
        void onProfileAdded(ICQProfile profile);

        void onSignOut(ICQProfile profile);
    }

    private static ProfileController instance;

    public final List<ICQProfile> profiles = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ProfileController getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileController();
        }
        return instance;
    }

    public ICQProfile getCurrentProfile() {
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * True once the current profile has a started session.
     */
    public boolean isLoggedIn() {
        ICQProfile profile = getCurrentProfile();
        return profile != null && !TextUtils.isEmpty(profile.session.wimSession.aimsid);
    }

    public void loadAccounts() {
        for (Object row : DaoSessionProvider.Holder.get().icqProfileDataDao.loadAll()) {
            ICQProfile profile = new ICQProfile((IcqProfileData) row);
            profiles.add(profile);
            for (Listener listener : listeners) {
                listener.onProfileAdded(profile);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifySignOut(ICQProfile profile) {
        for (Listener listener : listeners) {
            listener.onSignOut(profile);
        }
    }
}
