/*
 * Describes one chat: its settings, counts and members sit in public fields. The nested You holds
 * the current user's pending, blocked and role state. getRole, youAreBlocked and youArePending
 * read You and fall back to null or false when it is absent. isPublic is read from wire key
 * public, since public is a Java keyword.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ChatMemberResponse;
import ru.pelraro.toolkit.collections.Mapper;
import ru.pelraro.toolkit.json.annotation.WireName;

public class GetChatInfoResponse extends RobustoResponse implements Serializable {
	/**
	 * Maps a chat member to its sn field.
	 */
	private static final Mapper<ChatMemberResponse, String> snExtractor = new Mapper<ChatMemberResponse, String>() {
		@Override
		public final String invoke(ChatMemberResponse obj) {
			return obj.sn;
		}
	};

	/**
	 * Boxed Long, so it stays null when the reply has no createTime.
	 */
	public Long createTime;
	public String defaultRole;
	public String stamp;
	public String about;
	public String sn;
	/**
	 * Defaults to an empty list, so getMembers gives an empty list when the reply has no members.
	 */
	public List<ChatMemberResponse> members = Collections.emptyList();
	public int membersCount;
	public int pendingCount;
	public String membersVersion;
	public int blockedCount;
	public String name;
	@WireName("public")
	public boolean isPublic;
	public boolean joinModeration;
	public String largeIconId;
	public boolean ageRestriction;
	public int friendsCount;
	public Geo geo;
	public String location;
	public boolean controlled;
	public You you;
    public Owner owner;
    public String rules;
	public long avatarLastModified;
	public String infoVersion;
	public boolean voiceChat;
	public boolean live;
	public String expoType;

	public static class Geo implements Serializable {
	}

	public static class Owner implements Serializable {
	}

	public static class You implements Serializable {
		public boolean pending;
		public boolean blocked;
		public String role;
	}

	public List<ChatMemberResponse> getMembers() {
		return members;
	}

	public String getRole() {
		return you != null ? you.role : null;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean youAreBlocked() {
		return you != null && you.blocked;
	}

	public boolean youArePending() {
		return you != null && you.pending;
	}

}
