/*
 * Holds one person's profile details as public fields, with every string starting empty so that
 * equals and hashCode work before the ids are set. Two profiles are equal when both contactId and
 * profileId match. ProfileSuggestion takes the same identity and wraps a profile with a mutual
 * friend count and a stamp. Gender maps to display strings and converts to and from the protocol
 * profile gender by constant name.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.jproto.wim.dto.response.Profile;
import ru.pelraro.toolkit.Util;

public final class UserProfile implements Serializable
{
    /**
     * Null, so birthDate starts unset.
     */
    public static final Date EMPTY_DATE = null;

    public static final class ProfileSuggestion
    {
        private static final AtomicLong idCounter = new AtomicLong();

        public final UserProfile profile;
        public final int mutualFriends;
        public final String stamp;
        private final long id;

        public ProfileSuggestion(UserProfile profile)
        {
            this(profile, 0, null);
        }

        public ProfileSuggestion(UserProfile profile, int mutualFriends, String stamp)
        {
            // Each suggestion gets a new id from a shared counter, starting at 1. equals and
            // hashCode ignore the id, along with mutualFriends and stamp, so two suggestions for
            // equal profiles are equal.
            this.id = idCounter.incrementAndGet();
            this.profile = profile;
            this.mutualFriends = mutualFriends;
            this.stamp = stamp;
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof ProfileSuggestion))
            {
                return false;
            }

            ProfileSuggestion that = (ProfileSuggestion) obj;
            return profile.equals(that.profile);
        }

        @Override
        public final int hashCode()
        {
            return profile.hashCode();
        }
    }

    public String profileId = "";
    public String contactId = "";
    public String firstName = "";
    public String lastName = "";
    public String nickName = "";
    public String email = "";
    public String occupation = "";
    public String employer = "";
    public String school = "";
    public String location = "";
    public String country = "";
    public String city = "";
    public String phone = "";
    public String mobilePhone = "";
    public String moodIcon = "";
    public String moodTitle = "";
    public String about = "";
    public int age = -1;
    public Date birthDate = EMPTY_DATE;
    public String interests = "";
    public Gender gender = Gender.UNKNOWN;

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof UserProfile))
        {
            return false;
        }

        UserProfile that = (UserProfile) o;
        return contactId.equals(that.contactId) && profileId.equals(that.profileId);
    }

    @Override
    public final int hashCode()
    {
        // Uses the same two ids as equals, so equal profiles always get equal hashes.
        return 31 * contactId.hashCode() + profileId.hashCode();
    }

    public enum Gender
    {
        /**
         * UNKNOWN is built with titleRes 0 through the no-argument constructor but overrides both
         * methods. Its resource is gender_unknown, while getTitle returns an empty string instead
         * of loading that resource.
         */
        UNKNOWN
        {
            @Override
            public final String getTitle(Context context)
            {
                return "";
            }

            @Override
            public final int getTitleRes()
            {
                return R.string.gender_unknown;
            }
        },

        MALE(R.string.gender_male),
        FEMALE(R.string.gender_female);

        private final int titleRes;

        Gender()
        {
            this(0);
        }

        Gender(int titleRes)
        {
            this.titleRes = titleRes;
        }

        public int getTitleRes()
        {
            return titleRes;
        }

        public String getTitle(Context context)
        {
            return context.getString(getTitleRes());
        }

        public static Gender fromProfileGender(Profile.Gender gender)
        {
            try
            {
                // Matches by the upper-cased constant name, so male gives MALE, and any name with
                // no matching constant gives UNKNOWN.
                return Gender.valueOf(gender.name().toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                return Gender.UNKNOWN;
            }
        }

        public static Gender fromProfile(Profile profile)
        {
            return fromProfileGender(profile.getGender());
        }

        public static void applyToProfile(Profile profile, Gender gender)
        {
            // Goes the other way by the lower-cased name, using Util.DEFAULT_LOCALE, so FEMALE
            // becomes female before Profile.Gender.valueOf is called.
            profile.setGender(Profile.Gender.valueOf(gender.name().toLowerCase(Util.DEFAULT_LOCALE)));
        }
    }
}
