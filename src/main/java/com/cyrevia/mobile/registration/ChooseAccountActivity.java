/*
 * start copies each stored profile's nickname into a ProfileDto together with its profile id. It
 * then opens the screen with that list through the generated ChooseAccountActivity_ intent
 * builder. onPostCreate hands the list to the recycler's ItemAdapter. AccountViewFactory,
 * AccountMatcher and AccountView make, match and bind the rows, and a tap on a row goes to
 * presenter.choose. presenter and recyclerView are never assigned in this class.
 */
package com.cyrevia.mobile.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.mobile.client.adapter.AdapterBuilder;
import com.cyrevia.mobile.client.adapter.ItemAdapter;
import com.cyrevia.mobile.client.adapter.ItemBinder;
import com.cyrevia.mobile.client.adapter.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.im.dao.kryo.Profile;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Lists the profiles to sign in with; choosing one makes it current.
 */
public class ChooseAccountActivity extends ChatActivity {
    /**
     * Read only when a row is tapped, so it must be set by then.
     */
    ChooseAccountPresenter presenter;
    ArrayList<ProfileDto> profiles = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    public boolean requiresLogin() {
        return false;
    }

    /** Opens the list of the given profiles: each one's nickname and login. */
    public static void start(Context context, List<ICQProfile> stored) {
        ArrayList<ProfileDto> dtos = new ArrayList<>();
        for (ICQProfile one : stored) {
            // Only the nickname is copied into a fresh Profile; the profile id is passed to
            // ProfileDto.create separately.
            Profile profile = new Profile();
            profile.nickname = one.accountInfo.nickname;
            dtos.add(ProfileDto.create(profile, one.getProfileId()));
        }
        ChooseAccountActivity_.createIntentBuilder(context).withProfiles(dtos).start();
    }

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Once super.onPostCreate has run, recyclerView must already hold an ItemAdapter, or the
        // cast below throws.
        super.onPostCreate(savedInstanceState);
        ((ItemAdapter) recyclerView.getAdapter()).setItems(profiles);
    }

    /** Makes the rows of the profiles. */
    static final class AccountViewFactory implements ViewFactory {
        private final ChooseAccountActivity activity;

        AccountViewFactory(ChooseAccountActivity activity) {
            this.activity = activity;
        }

        @Override
        public View create(ViewGroup parent) {
            // Every row is a new AccountView tied to this activity, through which taps reach the
            // presenter.
            return new AccountView(activity);
        }
    }

    static final class AccountMatcher implements AdapterBuilder.Matcher {
        @Override
        public boolean matches(Object item) {
            // Accepts any ProfileDto, which is the only kind of item this screen puts in the list.
            return item instanceof ProfileDto;
        }
    }

    /** A profile's row: nickname and login; a tap chooses it. */
    static final class AccountView extends TextView implements ItemBinder.Bindable<ProfileDto>, View.OnClickListener {
        private final ChooseAccountActivity activity;
        /**
         * Null until the first bind, then replaced on each bind.
         */
        private ProfileDto profile;

        AccountView(ChooseAccountActivity activity) {
            super(activity);
            this.activity = activity;
            setOnClickListener(this);
        }

        @Override
        public void bind(ProfileDto profile) {
            this.profile = profile;
            // Two lines: the nickname, then the login.
            setText(profile.nickname + "\n" + profile.login);
        }

        @Override
        public void onClick(View view) {
            activity.presenter.choose(activity, profile);
        }
    }
}
