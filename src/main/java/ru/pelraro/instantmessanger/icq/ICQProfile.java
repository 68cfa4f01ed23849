/*
 * Holds one account in memory: its stored row, a network session built from its credentials, its
 * contacts keyed by id, and its connection state and status. Contact and status changes update
 * memory and storage first. The server request is then queued on a single-thread executor, where a
 * failure is only logged. connect reads the buddy and ignore lists through that queue, marks the
 * profile online and starts a thread. That thread fetches events and applies presence, list
 * changes, chats, call signalling and history state until its loop stops, then marks the profile
 * offline. Observers hear of state through the static profileEvents, and contact changes are
 * posted to the event bus on the UI thread.
 */
package ru.pelraro.instantmessanger.icq;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.dao.ChatInfo;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.dao.IcqProfileData;
import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.Requests;
import ru.pelraro.instantmessanger.callback.Callback;
import ru.pelraro.instantmessanger.connection.ConnectionState;
import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.status.MessageState;
import ru.pelraro.instantmessanger.sharing.SharedFileMessage;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.ChatMemberResponse;
import ru.pelraro.jproto.wim.dto.request.GetBuddyListRequest;
import ru.pelraro.jproto.wim.dto.request.GetChatInfoRequest;
import ru.pelraro.jproto.wim.dto.request.GetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.SetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.SetStateRequest;
import ru.pelraro.jproto.wim.dto.request.VoIPRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.jproto.wim.dto.response.events.BuddyGroup;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.IcqContactInfo;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import ru.pelraro.jproto.wim.dto.response.events.WebRtcEvent;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.toolkit.events.EventObserver;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.Logger;
import ru.pelraro.voip.VoipData;
import ru.pelraro.voip2.Types;

/**
 * The signed-in account: its stored row, its protocol session, its contacts and its presence.
 * Requests go out one at a time on the profile's own thread.
 */
public class ICQProfile implements VoipData.Profile {
    /**
     * Longest text sent as one message.
     */
    static final int MAX_MESSAGE_LENGTH = 4000;

    /**
     * Static, so one set of listeners serves every profile; each notification passes the profile
     * first.
     */
    public static final ListenerSupport<EventObserver> profileEvents = new SimpleListenerSupport<>(EventObserver.class);

    public final IcqProfileData profileData;
    public final String uin;
    public final AccountInfo accountInfo = new AccountInfo();
    public final Session session;
    public final RequestSigner requestSigner;
    /**
     * Concurrent because the UI thread, the request thread and the fetch thread all read and write
     * it. Lookups here are case-sensitive, unlike isSelf.
     */
    private final Map<String, ICQContact> contacts = new ConcurrentHashMap<>();
    /**
     * A single thread, so queued requests run one after another in the order they were queued.
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the request and fetch threads write the state and status that other threads
     * read.
     */
    private volatile ConnectionState state = ConnectionState.OFFLINE;
    private volatile StatusType status = StatusType.Online;
    public volatile MessageState messageState;

    public ICQProfile(IcqProfileData profileData) {
        this.profileData = profileData;
        this.uin = profileData.uin;
        this.accountInfo.nickname = profileData.nickname;
        // An empty stored URL falls back to a built-in default address.
        String baseUrl = TextUtils.isEmpty(profileData.webApiUrl) ? "https://api.messenger.example/" : profileData.webApiUrl;
        this.session = new Session(new WimNetwork(baseUrl, App.getPrefs().getHostAlias()));
        // The stored credentials are copied into the session; clearData later clears only the
        // stored row's copies.
        session.wimSession.aimsid = profileData.aimsid;
        session.wimSession.session.token = profileData.token;
        session.wimSession.session.sessionKey = profileData.sessionKey;
        // Taken only after the token and the session key are set.
        this.requestSigner = session.wimSession.session.getRequestSigner();
    }

    public static Builder newBuilder(String uid) {
        return new Builder(uid);
    }

    public String getProfileId() {
        return profileData.profileId;
    }

    public String getUid() {
        return uin;
    }

    public boolean isSelf(IMContact contact) {
        // Compared without regard to case, so an id that differs only in letter case still counts
        // as the account itself.
        return contact.getContactId().equalsIgnoreCase(uin);
    }

    /**
     * Contacts the user blocked are the ones marked ignored.
     */
    public boolean isBlocked(IMContact contact) {
        return contact.isIgnored();
    }

    public String signUrl(String url, RequestSigner.HttpMethod method) {
        return session.wimSession.signUrl(url, method);
    }

    public ICQContact findContact(String contactId) {
        // The null test returns before the map is used, since ConcurrentHashMap.get throws on a
        // null key.
        return contactId == null ? null : contacts.get(contactId);
    }

    /**
     * Starts the list with the contacts stored for the profile.
     */
    public void loadContacts() {
        for (ICQContact contact : ContactStorage.loadContacts(DaoSessionProvider.Holder.get(), this)) {
            // A stored contact replaces any in-memory contact with the same id.
            contacts.put(contact.getContactId(), contact);
        }
    }

    /**
     * A contact not known yet is made and stored when create is set; chat ids make a group chat.
     * A contact made with no name is named by its id.
     */
    public synchronized ICQContact findOrCreateContact(String contactId, String name, boolean create) {
        // Synchronized so two threads cannot both miss the lookup and create the same contact
        // twice. With create set, a null id throws at endsWith, because findContact has returned
        // null.
        ICQContact contact = findContact(contactId);
        if (contact == null && create) {
            IcqContactData data = new IcqContactData(null, getProfileId(), contactId);
            // An id ending in "@chat.agent" becomes a ChatMemberSource with fresh chat info; any
            // other id becomes a plain ICQContact.
            contact = contactId.endsWith("@chat.agent") ? new ChatMemberSource(this, data, new ChatInfo(null, false)) : new ICQContact(this, data);
            contact.name = TextUtils.isEmpty(name) ? contactId : name;
            contacts.put(contactId, contact);
            // New contacts are saved at once, before any state is applied to them.
            ContactStorage.saveContact(contact);
        }
        return contact;
    }

    /**
     * Puts the contact into the list and saves it, then runs onAdded.
     */
    public void addContact(IMContact contact, Runnable onAdded) {
        // The cast throws ClassCastException for a contact that is not an ICQContact. The map
        // entry is replaced even when the contact was already there.
        contacts.put(contact.getContactId(), (ICQContact) contact);
        // Only a contact outside the list, or one marked deleted, is flagged, saved and sent to
        // the server; a contact already listed only gets its map entry.
        if (!contact.isInContactList() || contact.isDeleted()) {
            contact.setDeleted(false);
            contact.setFlag(IMContact.IN_LIST, true);
            ContactStorage.saveContact(contact);
            final String id = contact.getContactId();
            requests.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Added to the "General" group; a failure is logged, and the local flags
                        // stay set.
                        execute(new AddBuddyRequest(id, "General", null, null, false));
                    } catch (IOException e) {
                        Logger.log("addBuddy failed: {}", e.getMessage());
                    }
                }
            });
        }
        // onAdded runs at once on the calling thread, before the queued server request has run.
        if (onAdded != null) {
            onAdded.run();
        }
    }

    /**
     * Marks the contact deleted and drops it from the list, also on the server when fromServer is
     * set; false when it was not in the list.
     */
    public boolean removeContact(final ICQContact contact, boolean fromServer) {
        // A contact that is not in the map returns false, with nothing saved or sent.
        if (contacts.remove(contact.getContactId()) == null) {
            return false;
        }
        // The contact is saved with the deleted mark rather than removed, so storage keeps its
        // row.
        contact.setDeleted(true);
        ContactStorage.saveContact(contact);
        // Without fromServer the removal stays local.
        if (fromServer) {
            requests.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute(new RemoveBuddyRequest(contact.getContactId()));
                    } catch (IOException e) {
                        Logger.log("removeBuddy failed: {}", e.getMessage());
                    }
                }
            });
        }
        return true;
    }

    /**
     * Asks the server to remove the contact and tells the listener how it went.
     */
    public static void deleteContact(final IMContact contact, final Requests.Listener listener) {
        final ICQProfile profile = contact.getProfile();
        profile.requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is called on the request thread: a response that is not ok
                    // counts as rejected, and an IOException counts as a network error. Nothing
                    // local changes here.
                    if (profile.execute(new RemoveBuddyRequest(contact.getContactId())).isOk()) {
                        listener.onSuccess();
                    } else {
                        listener.onRejected();
                    }
                } catch (IOException e) {
                    listener.onNetworkError();
                }
            }
        });
    }

    /**
     * Puts the contact on the server's ignore list or takes it off, and tells the observers.
     */
    public void setIgnored(final IMContact contact, final boolean ignored) {
        // The flag is set, saved and announced before the request is queued; a server failure is
        // only logged and does not undo it.
        contact.setFlag(IMContact.IGNORED, ignored);
        ContactStorage.saveContact(contact);
        profileEvents.notifier().onProfileEvent(this, contact);
        final String id = contact.getContactId();
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ignoring passes the id as the first argument, and unignoring passes it as
                    // the second.
                    execute(ignored ? new SetPermitDenyRequest(id, null) : new SetPermitDenyRequest(null, id));
                } catch (IOException e) {
                    Logger.log("setPermitDeny failed: {}", e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the chat's members from the server; the callback runs on the UI thread.
     */
    public void loadConference(final String chatId, final Callback<Object> callback) {
        requests.execute(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    GetChatInfoResponse info = execute(new GetChatInfoRequest(WimRequest.DEV_ID, profileData.token,
                            session.wimSession.nextRequestId(), null, chatId, null));
                    // The chat is looked up only after the response. Members are set only when the
                    // response is ok and the chat is a ChatMemberSource.
                    ICQContact chat = findContact(chatId);
                    if (info.isOk() && chat instanceof ChatMemberSource) {
                        List<ICQContact> members = new ArrayList<>();
                        for (ChatMemberResponse member : info.members) {
                            ICQContact known = findContact(member.sn);
                            // A member not in the map gets a new contact, which is not added to
                            // the map.
                            members.add(known != null ? known : new ICQContact(ICQProfile.this, member.sn));
                        }
                        ((ChatMemberSource) chat).setMembers(members);
                        loaded = true;
                    }
                } catch (IOException e) {
                    Logger.log("getChatInfo failed: {}", e.getMessage());
                }
                final boolean success = loaded;
                // The callback is moved to the UI thread, and it reports success only when the
                // members were set.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    <T extends WimResponse> T execute(WimRequest<T> request) throws IOException {
        // Blocks on the network; callers run it on the request queue or on the fetch thread.
        return session.wimSession.execute(request);
    }

    public static String[] splitMessage(String text) {
        // Integer ceiling division: a 9000-char text gives (9000 + 3999) / 4000 = 3 parts of 4000,
        // 4000 and 1000 chars. An empty text still yields one empty part, and a null text throws.
        int count = Math.max(1, (text.length() + MAX_MESSAGE_LENGTH - 1) / MAX_MESSAGE_LENGTH);
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = text.substring(i * MAX_MESSAGE_LENGTH, Math.min(text.length(), (i + 1) * MAX_MESSAGE_LENGTH));
        }
        return parts;
    }

    /**
     * An outgoing message, not yet sent nor stored.
     */
    public static IMMessage createMessage(IMContact contact, MessageType type, String content) {
        // The timestamp is the app's server time.
        return type.buildMessage(contact, content, App.getInstance().getServerTime(), 0);
    }

    public static List<IMMessage> createOutgoingTextMessages(IMContact contact, String text) {
        List<IMMessage> messages = new ArrayList<>();
        // Each part becomes its own text message, in order.
        for (String part : splitMessage(text)) {
            messages.add(createMessage(contact, MessageType.TEXT, part));
        }
        return messages;
    }

    /**
     * Like createOutgoingTextMessages, but a part that starts with a file link becomes a file message.
     */
    public List<IMMessage> createMessages(IMContact contact, String text) {
        List<IMMessage> messages = new ArrayList<>();
        for (String part : splitMessage(text)) {
            // Each part is tested on its own, so only a link at the start of a part makes a file
            // message.
            messages.add(SharedFileMessage.isFileLink(part)
                    ? SharedFileMessage.create(contact, part, App.getInstance().getServerTime())
                    : createMessage(contact, MessageType.TEXT, part));
        }
        return messages;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    public boolean isOnline() {
        return state.isConnected;
    }

    /**
     * Sets the connection state and tells the profile's observers; error is why it went down.
     */
    public void updateState(boolean online, Exception error) {
        // Going offline gives OFFLINE_MANUAL only while the status is OfflineManual, and plain
        // OFFLINE otherwise.
        state = online ? ConnectionState.ONLINE
                : status == StatusType.OfflineManual ? ConnectionState.OFFLINE_MANUAL : ConnectionState.OFFLINE;
        profileEvents.notifier().onProfileEvent(this, state);
    }

    public StatusType getStatus() {
        return status;
    }

    /**
     * Sets the status and sends it: invisible stays invisible, manual offline ends the session on
     * the server (others see the user offline) and then goes offline, any other shows online and
     * ends the manual offline flag; an extended status carries its text.
     */
    public void setStatus(StatusType status) {
        // The field, the stored row and the observers change at once; the server is told later,
        // through the queue.
        this.status = status;
        profileData.status = status.name();
        // Any status other than OfflineManual clears the manual offline preference.
        if (status != StatusType.OfflineManual) {
            App.getPrefs().setManualOfflineFlag(false);
        }
        profileEvents.notifier().onProfileEvent(this, status);
        // Without a session id nothing is sent, so the status change stays local.
        if (TextUtils.isEmpty(session.wimSession.aimsid)) {
            return;
        }
        // Only Invisible sends the invisible view, and only Extended sends a text, read from the
        // stored row at this point.
        final String view = status == StatusType.Invisible ? "invisible" : "online";
        final String text = status == StatusType.Extended ? profileData.extStatusText : null;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status == StatusType.OfflineManual) {
                        execute(new EndSessionRequest());
                        // After the session ends, updateState(false) yields OFFLINE_MANUAL as long
                        // as the status is still OfflineManual.
                        updateState(false, null);
                    } else {
                        execute(new SetStateRequest(view, text));
                    }
                } catch (IOException e) {
                    Logger.log("setState failed: {}", e.getMessage());
                }
            }
        });
    }

    public void setStatusMessage(int index, String text) {
        profileData.extStatusIndex = index;
        profileData.extStatusText = text;
        // The message state is built from the index, and setStatus then sends the text as an
        // Extended status.
        messageState = new MessageState(index);
        setStatus(StatusType.Extended);
    }

    /**
     * Reads the buddy list, goes online and then applies the fetched events on a thread of its own
     * until the session ends or the server cannot be reached.
     */
    public void connect() {
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every group's buddies are created or updated before the ignore list is read,
                    // so the ignore flags find their contacts.
                    for (BuddyGroup group : execute(new GetBuddyListRequest()).getGroups()) {
                        applyBuddies(group.getBuddies());
                    }
                    for (String id : execute(new GetPermitDenyRequest()).getIgnores()) {
                        ICQContact contact = findContact(id);
                        if (contact != null) {
                            // Ids on the ignore list that are not known contacts are skipped.
                            contact.setFlag(IMContact.IGNORED, true);
                        }
                    }
                } catch (IOException e) {
                    Logger.log("getBuddyList failed: {}", e.getMessage());
                    // A failure returns before going online, so no fetch thread starts.
                    return;
                }
                updateState(true, null);
                // The fetch loop blocks, so it runs on its own thread, named after the uin, and
                // leaves the request queue free.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchEvents();
                    }
                }, "fetch-" + uin).start();
            }
        });
    }

    void fetchEvents() {
        try {
            // Loops while both a session id and a fetch URL are set; clearing either one ends the
            // loop after the current request.
            while (!TextUtils.isEmpty(session.wimSession.aimsid) && !TextUtils.isEmpty(profileData.fetchUrl)) {
                // The value 25000 is passed as the request's second argument.
                FetchEventsResponse response = execute(new FetchEventsRequest(profileData.fetchUrl, 25000));
                if (!response.isOk()) {
                    break;
                }
                // Each response gives the URL for the next fetch.
                profileData.fetchUrl = response.getFetchBaseURL();
                if (response.getTs() > 0) {
                    // The offset is server seconds minus local seconds: a ts of 1000 with a local
                    // clock at 990 s gives 10. A ts of 0 or less leaves the offset unchanged.
                    App.getInstance().setTimeOffset(response.getTs() - System.currentTimeMillis() / 1000);
                }
                // The tests run in order, and only the first matching branch handles an event; an
                // event that matches none is skipped.
                for (Event event : response.getEvents()) {
                    if (event instanceof PresenceEvent) {
                        applyPresence((PresenceEvent) event);
                    } else if (event instanceof BuddyListDiffEvent) {
                        applyDiff((BuddyListDiffEvent) event);
                    } else if (event instanceof BuddyListEvent) {
                        for (BuddyGroup group : ((BuddyListEvent) event).getGroups()) {
                            applyBuddies(group.getBuddies());
                        }
                    } else if (event instanceof WebRtcEvent) {
                        // Call signalling is turned back into JSON, encoded as UTF-8 and handed to
                        // voip from offset 0.
                        App.getVoip().readVoipMsg(getProfileId(), Types.VoipIncomingMsg.WIM_Incoming_fetch_url, App.getGson().toJson(event).getBytes(StandardCharsets.UTF_8), 0, true);
                    } else if (event instanceof ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState) {
                        ru.pelraro.core.AppComponents.messageController.onHistoryDialogState(this, (ru.pelraro.jproto.wim.dto.response.events.HistoryDialogState) event);
                    } else if (event instanceof MChatEvent && ((MChatEvent) event).getMChats() != null) {
                        for (ChatEventData chat : ((MChatEvent) event).getMChats()) {
                            applyChat(chat);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.log("fetchEvents stopped: {}", e.getMessage());
        }
        // Reached after a response that is not ok, after an IOException, or once the session id or
        // the URL is empty; in each of these cases the profile goes offline.
        updateState(false, null);
    }

    private void applyBuddies(List<Buddy> buddies) {
        // A null list counts as empty.
        for (Buddy buddy : buddies == null ? Collections.<Buddy>emptyList() : buddies) {
            ICQContact contact = findOrCreateContact(buddy.getAimId(), buddy.getFriendly(), true);
            // Listed buddies are created when unknown, flagged as in the list and authorized, and
            // cleared of the deleted mark.
            contact.setFlag(IMContact.IN_LIST | IMContact.AUTHORIZED, true);
            contact.setDeleted(false);
            applyInfo(contact, buddy);
        }
    }

    /**
     * A change of the list made elsewhere: buddies of created and updated groups join the list,
     * those of deleted groups leave it.
     */
    private void applyDiff(BuddyListDiffEvent diff) {
        applyBuddies(buddiesOf(diff.getCreatedGroups()));
        applyBuddies(buddiesOf(diff.getUpdatedGroups()));
        // Buddies of deleted groups leave the list only when they are already known; unknown ones
        // are skipped.
        for (Buddy buddy : buddiesOf(diff.getDeletedGroups())) {
            ICQContact contact = findContact(buddy.getAimId());
            if (contact != null) {
                leaveList(contact);
            }
        }
    }

    /**
     * A null group list, or a group without buddies, adds nothing.
     */
    private static List<Buddy> buddiesOf(List<BuddyGroup> groups) {
        List<Buddy> buddies = new ArrayList<>();
        for (BuddyGroup group : groups == null ? Collections.<BuddyGroup>emptyList() : groups) {
            if (group.getBuddies() != null) {
                buddies.addAll(group.getBuddies());
            }
        }
        return buddies;
    }

    /**
     * A buddy removed elsewhere leaves the lists; its row stays, marked deleted.
     */
    private void leaveList(ICQContact contact) {
        contact.setFlag(IMContact.IN_LIST, false);
        contact.setDeleted(true);
        // A null state sets the last-seen time to 0, and passing the status text back keeps it;
        // the contact stays in the map.
        applyState(contact, null, null, contact.statusText, null);
    }

    private void applyPresence(PresenceEvent event) {
        // Presence for an unknown id is dropped; no contact is created for it.
        ICQContact contact = findContact(event.getAimId());
        if (contact != null) {
            applyInfo(contact, event);
        }
    }

    /**
     * A buddy list entry or a presence: the VOIP and VIDEO flags follow the capabilities its client
     * asserts, then its name and state apply.
     */
    private void applyInfo(ICQContact contact, IcqContactInfo info) {
        // Each flag is set or cleared to match, so a capability the client no longer asserts is
        // cleared.
        contact.setFlag(IMContact.VOIP, info.getCapabilities().assertCaps.contains(Capabilities.VOIP));
        contact.setFlag(IMContact.VIDEO, info.getCapabilities().assertCaps.contains(Capabilities.VIDEO));
        applyState(contact, info.getFriendly(), info.getState(), info.getStatusMsg(), info.getLastSeen());
    }

    /**
     * A group chat the account is in joins the list under its name.
     */
    private void applyChat(ChatEventData event) {
        // The event's sender is the chat id, and an unknown chat is created under the chat name.
        ICQContact chat = findOrCreateContact(event.getSender(), event.getChatName(), true);
        chat.setFlag(IMContact.IN_LIST, true);
        applyState(chat, event.getChatName(), null, null, null);
    }

    /**
     * An offline contact without a last-seen time counts as seen now.
     */
    private void applyState(final ICQContact contact, String name, String state, String statusMsg, Integer lastSeen) {
        if (!TextUtils.isEmpty(name)) {
            contact.name = name;
        }
        contact.statusText = statusMsg;
        // Any state other than "offline", null included, gives 0; "offline" takes a positive
        // lastSeen, else the current time in seconds. For example, "offline" with 1500 gives 1500,
        // while "offline" with null or 0 gives the current time.
        contact.lastSeen = !"offline".equals(state) ? 0 : lastSeen != null && lastSeen > 0 ? lastSeen : System.currentTimeMillis() / 1000;
        ContactStorage.saveContact(contact);
        // The save runs on the calling thread; only the event is posted on the UI thread.
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getEventBus().post(new ContactChangedEvent(contact));
            }
        });
    }

    /**
     * The contacts held in memory.
     */
    public List<ICQContact> getContacts() {
        // A copy, so callers may change the list freely; its order is not defined.
        return new ArrayList<>(contacts.values());
    }

    public void addObserver(EventObserver observer) {
        profileEvents.addListener(observer);
    }

    public void removeObserver(EventObserver observer) {
        profileEvents.removeListener(observer);
    }

    public boolean hasFlag(ProfileFlag flag) {
        // Any set bit of the mask makes the flag count as set.
        return (profileData.flags & flag.mask) != 0;
    }

    private void setFlag(ProfileFlag flag, boolean on) {
        // For example, flags 0b0101 with mask 0b0100 stay 0b0101 when set and become 0b0001 when
        // cleared.
        profileData.flags = on ? profileData.flags | flag.mask : profileData.flags & ~flag.mask;
    }

    public void setSignedIn(boolean signedIn) {
        setFlag(ProfileFlag.SIGNED_IN, signedIn);
    }

    public void setAutoConnect(boolean autoConnect) {
        setFlag(ProfileFlag.AUTO_CONNECT, autoConnect);
    }

    public void markFacebookContactsImported() {
        setFlag(ProfileFlag.FB_CONTACTS_IMPORTED, true);
    }

    /**
     * Forgets the session credentials and the contacts held in memory.
     */
    public void clearData() {
        // Only the stored row's credentials are cleared here; Session.reset clears the session's
        // copies.
        profileData.token = null;
        profileData.sessionKey = null;
        profileData.aimsid = null;
        contacts.clear();
    }

    @Override
    public VoipData.Protocol getVoipProtocol() {
        // Each call makes a new object that keeps no state of its own.
        return new VoipData.Protocol() {
            @Override
            public void sendVoipMsg(String target, Types.VoipOutgoingMsg msgCode, byte[] message, int offset, int length) {
                // The bytes from offset, for length bytes, are read as UTF-8 text.
                final String body = new String(message, offset, length, StandardCharsets.UTF_8);
                final VoIPRequest request;
                switch (msgCode) {
                    case WIM_Outgoing_allocate: request = VoIPRequest.createAllocateRequest(body); break;
                    case WIM_Outgoing_invite: request = VoIPRequest.createInviteRequest(body); break;
                    case WIM_Outgoing_accept: request = VoIPRequest.createAcceptRequest(body); break;
                    case WIM_Outgoing_decline: request = VoIPRequest.createDeclineRequest(body); break;
                    // Codes other than allocate, invite, accept and decline are sent as signalling
                    // JSON.
                    default: request = VoIPRequest.createSignallingJsonRequest(body);
                }
                // Sent through the request queue; a failure is only logged.
                requests.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            execute(request);
                        } catch (IOException e) {
                            Logger.log("sendVoipMsg failed: {}", e.getMessage());
                        }
                    }
                });
            }
        };
    }

    /**
     * Account details read from the server.
     */
    public static final class AccountInfo {
        public volatile String nickname;
        public volatile String verificationToken;
    }

    /**
     * The protocol session; reset drops its credentials.
     */
    public static final class Session {
        public final WimNetwork wimSession;

        Session(WimNetwork wimSession) {
            this.wimSession = wimSession;
        }

        /**
         * Clears only the session's copies of the credentials, not those in the stored row.
         */
        public void reset() {
            wimSession.aimsid = null;
            wimSession.session.token = null;
            wimSession.session.sessionKey = null;
        }
    }

    /**
     * Builds a profile that is not stored, e.g. for a call without an account.
     */
    public static final class Builder {
        private final String uid;
        public String password;

        Builder(String uid) {
            this.uid = uid;
        }

        /**
         * profileId and uin are both the uid, and the password is whatever was set before build.
         */
        public ICQProfile build() {
            IcqProfileData data = new IcqProfileData();
            data.profileId = uid;
            data.uin = uid;
            data.password = password;
            return new ICQProfile(data);
        }
    }
}
