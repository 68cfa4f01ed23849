/*
 * Maps each event type name to the Event subclass that holds its payload. clazz gives the class to
 * deserialize into once the type name is known.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public enum EventType {
    myInfo(MyInfoEvent.class),
    presence(PresenceEvent.class),
    buddylist(BuddyListEvent.class),
    typing(TypingEvent.class),
    imState(ImStateEvent.class),
    webrtcMsg(WebRtcEvent.class),
    sessionEnded(SessionEndedEvent.class),
    /**
     * Both spellings, MChat and mchat, map to MChatEvent, so either name resolves.
     */
    MChat(MChatEvent.class),
    mchat(MChatEvent.class),
    replace(ReplaceEvent.class),
    permitDeny(PermitDenyEvent.class),
    diff(BuddyListDiffEvent.class),
    /**
     * created, updated and deleted are the sub-event tags inside a diff event, and all three parse
     * to GroupInfoEvent.
     */
    created(BuddyListDiffEvent.GroupInfoEvent.class),
    updated(BuddyListDiffEvent.GroupInfoEvent.class),
    deleted(BuddyListDiffEvent.GroupInfoEvent.class),
    histDlgState(HistoryDialogState.class),
    hiddenChat(HiddenChatEvent.class),
    snapsEvent(SnapsEvent.class),
    snapRevokeEvent(SnapRevokeEvent.class),
    notification(NotificationEvent.class);

    public final Class<? extends Event> clazz;

    EventType(Class<? extends Event> clazz) {
        this.clazz = clazz;
    }
}
