/*
 * A member-removal call that reuses EditChatMembersBase, supplying only the mchat/DelMembers path.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Collection;

public class RemoveChatMembers extends EditChatMembersBase {

	public RemoveChatMembers(final String stamp, final Collection<String> members, final String requestId) {
		super("mchat/DelMembers", stamp, members, requestId);
	}
}
