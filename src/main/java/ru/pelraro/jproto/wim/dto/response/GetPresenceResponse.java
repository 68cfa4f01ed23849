/*
 * Presence reply whose users list is turned into profiles on demand. getInfoArray calls
 * extractProfiles, which maps each user to its profile and copies the user's aimId onto it. Users
 * without a profile are dropped.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.collections.Mapper;

/**
 * Ответ сервера на запрос получения информации о пользователе.
 */
public class GetPresenceResponse extends SearchResponse {
	List<PresenceEvent> users;

	/**
	 * Transient cache built once by extractProfiles; null means it has not been built yet.
	 */
	private transient List<Profile> profile;

	{
		users = Collections.emptyList();
	}

	private void extractProfiles() {
		// Built only on the first call. Later calls reuse the list even if users has changed
		// since.
		if (profile == null) {
			profile = CollectionUtils
					.from(users)
					.map(new Mapper<PresenceEvent, Profile>() {
						@Override
						public Profile invoke(PresenceEvent presenceEvent) {
							Profile profile = presenceEvent.getProfile();
							if (profile != null) {
								profile.setAimId(presenceEvent.getAimId());
							}
							return profile;
						}
					})
					.skipNulls()
					.toList();
		}
	}

	public PresenceEvent getFirst() {
		// Null when users is empty.
		return users.isEmpty() ? null : users.get(0);
	}

    @Override
    public List<Profile> getInfoArray() {
        extractProfiles();
        return profile;
    }

    public List<PresenceEvent> getUsers() {
		return users;
	}
}
