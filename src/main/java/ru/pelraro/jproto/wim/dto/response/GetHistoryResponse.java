/*
 * History reply holding messages, persons and a patch list of typed message ids, plus paging ids,
 * a patch version and an unread count. The three lists start empty in the initializer, so their
 * getters return empty lists when the reply has none. The read and delivered getters unwrap theirs
 * and yours, giving 0 when that block is missing.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState.LastMsgsStatus;
import ru.pelraro.jproto.wim.dto.PatchItemType;
import ru.pelraro.jproto.wim.dto.RobustoMessage;

public class GetHistoryResponse extends RobustoResponse {

	private List<PatchItem> patch;
	private List<RobustoMessage> messages;
	private List<Person> persons;
	private LastMsgsStatus theirs;
	private LastMsgsStatus yours;
	private long olderMsgId;
	private long newerMsgId;
	private long lastMsgId;
	private String patchVersion;
	private int unreadCnt;

	{
		messages = Collections.emptyList();
		persons = Collections.emptyList();
		patch = Collections.emptyList();
	}

	/**
	 * One patch entry: a PatchItemType applied to the message with msgId. msgId is a string here,
	 * unlike the long ids of the outer class.
	 */
	public static class PatchItem {
		private PatchItemType type;
		private String msgId;

		public String getMsgId() {
			return msgId;
		}

		public PatchItemType getType() {
			return type;
		}
	}

	public long getLastMsgId() {
		return lastMsgId;
	}

	public List<RobustoMessage> getMessages() {
		return messages;
	}

	public long getNewerMsgId() {
		return newerMsgId;
	}

	public long getOlderMsgId() {
		return olderMsgId;
	}

	public List<PatchItem> getPatch() {
		return patch;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public List<Person> getPersons() {
		return persons;
	}

	/**
	 * For example, a reply without a theirs block gives 0 here and from getTheirsLastRead.
	 */
	public long getTheirsLastDelivered() {
		return theirs != null ? theirs.lastDelivered : 0;
	}

	public long getTheirsLastRead() {
		return theirs != null ? theirs.lastRead : 0;
	}

	public int getUnreadCount() {
		return unreadCnt;
	}

	public long getYoursLastRead() {
		return yours != null ? yours.lastRead : 0;
	}
}
