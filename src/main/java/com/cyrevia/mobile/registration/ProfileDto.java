/*
 * Serializable holder for a Profile with its login and nickname; lists of these travel as the
 * "profiles" intent extra, and a null login or nickname is stored as an empty string.
 */
package com.cyrevia.mobile.registration;

import java.io.Serializable;

import ru.pelraro.im.dao.kryo.Profile;
import ru.pelraro.util.Gsonable;

class ProfileDto
    implements Serializable, Gsonable
{

    final String login;
    final String nickname;
    final Profile profile;

    ProfileDto(Profile profile, String login)
    {
        this.profile = profile;
        // A null login becomes "" so readers never see null. profile itself must not be null,
        // because its nickname is read below.
        if (login == null)
        {
            login = "";
        }
        this.login = login;
        String nickname;
        if (profile.nickname != null)
        {
            nickname = profile.nickname;
        } else
        {
            nickname = "";
        }
        this.nickname = nickname;
    }

    static ProfileDto create(Profile profile, String login)
    {
        return new ProfileDto(profile, login);
    }
}
