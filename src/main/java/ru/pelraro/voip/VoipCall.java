/*
 * Models one call from its start or invite until it is released. The static factories create the
 * call and drive the native voip interface and the call screen. The instance then tracks its
 * peers, the answer and connect flags, and a start time taken from elapsedRealtime. hangup either
 * drops one conference peer or ends the whole call, recording a reason and a history message
 * before Voip.endCall. release counts down the latch returned by getServiceHook, so any thread
 * waiting on it can go on.
 */
package ru.pelraro.voip;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.util.Logger;
import ru.pelraro.voip2.Types;

/**
 * One call: its peers, direction, answer and connect state, duration, and the hook that keeps
 * VoipService in the foreground until the call is released.
 */
public class VoipCall {
    /**
     * One counter is shared by all calls, so each call in the process gets a distinct id starting
     * at 1; 0 therefore never names a call, and FinishState uses it when there is no call.
     */
    private static final AtomicLong lastId = new AtomicLong();

    private final long id = lastId.incrementAndGet();
    /**
     * Copy-on-write, so hangup can remove peers while it iterates this same list, and joins can
     * add peers while others read it.
     */
    private final List<IMContact> peers = new CopyOnWriteArrayList<>();
    private final boolean incoming;
    private final boolean video;
    /**
     * The count is one: release opens the latch once, and further countDown calls do nothing.
     */
    private final CountDownLatch serviceHook = new CountDownLatch(1);
    private boolean answered;
    private boolean wasConnected;
    /**
     * Stays zero until startDurationTimer runs; getDuration treats zero as not started.
     */
    private long startTime;

    private VoipCall(IMContact contact, boolean incoming, boolean video) {
        peers.add(contact);
        this.incoming = incoming;
        this.video = video;
    }

    private static String profileId() {
        return AppComponents.profileController.getCurrentProfile().getProfileId();
    }

    /**
     * The call object is created before CallStart, so that isMaskCall can be asked afterwards.
     * Video is set on the streams and on outgoing video before the native start is issued.
     */
    static VoipCall startOutgoing(IMContact contact, boolean video, StatValue.CallSource initSource) {
        Logger.debug("VoipCall.startOutgoing {} video:{} source:{}", contact, Boolean.valueOf(video), initSource);
        VoipCall call = new VoipCall(contact, false, video);
        Voip voip = App.getVoip();
        voip.getStreams().setVideo(video);
        voip.enableVideoOut(video);
        voip.getVoipInterface().CallStart(profileId(), contact.getContactId());
        if (!call.isMaskCall()) {
            VoipUi.openCall();
        }
        return call;
    }

    /**
     * A repeated invite from a peer of the current call keeps that call; an invite from someone
     * else while a call runs is declined as busy.
     */
    static VoipCall onInvite(String profile, String userId, VoipCall current, boolean video) {
        IMContact contact = App.getVoip().getContact(profile, userId);
        // A sender who can't be resolved leaves the state unchanged: the current call is returned,
        // or null when there is none.
        if (contact == null) {
            return current;
        }
        if (current != null) {
            if (!current.hasPeer(contact)) {
                App.getVoip().getVoipInterface().CallDecline(contact.getContactId(), true);
            }
            return current;
        }
        // A new incoming call is created, and the incoming screen shown, only when no call is in
        // progress.
        VoipUi.showIncomingCall(contact, video);
        return new VoipCall(contact, true, video);
    }

    static void putMissedToHistory(IMContact contact) {
        // Arguments by position, as in hangup: a MISSED entry that is incoming, stamped now, with
        // zero duration and no video.
        VoipMessage.createVoipMessage(VoipMessage.Type.MISSED, contact, true, System.currentTimeMillis(), 0, false);
    }

    public List<IMContact> getPeers() {
        return peers;
    }

    /**
     * The first peer in the list; if a conference peer at the front leaves, the next one takes its
     * place.
     */
    public IMContact getContact() {
        return peers.isEmpty() ? null : peers.get(0);
    }

    public CountDownLatch getServiceHook() {
        return serviceHook;
    }

    public long getId() {
        return id;
    }

    public boolean hasPeer(IMContact contact) {
        for (IMContact peer : peers) {
            // Ids are compared ignoring case, so the same contact written in different case counts
            // as one peer.
            if (peer.getContactId().equalsIgnoreCase(contact.getContactId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isMaskCall() {
        // Only the first peer decides, and the id comparison ignores case.
        IMContact contact = getContact();
        return contact != null && contact.getContactId().equalsIgnoreCase("@maskarad");
    }

    public long getDuration() {
        // Milliseconds since startDurationTimer on the elapsed-realtime clock, which wall-clock
        // changes don't affect; 0 before the timer starts.
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }

    /** True while an incoming call has not been accepted yet. */
    public boolean waitingForAnswer() {
        return incoming && !answered;
    }

    /**
     * Marks the call answered before CallAccept is issued, so waitingForAnswer turns false at
     * once. Needs at least one peer, because getContact() is dereferenced.
     */
    void accept(boolean video) {
        answered = true;
        Voip voip = App.getVoip();
        voip.getStreams().setVideo(video);
        voip.enableVideoOut(video);
        voip.getVoipInterface().CallAccept(profileId(), getContact().getContactId());
        VoipUi.openCall();
    }

    public boolean wasConnected() {
        return wasConnected;
    }

    void setWasConnected() {
        wasConnected = true;
    }

    void setAnswered() {
        answered = true;
    }

    void startDurationTimer() {
        startTime = SystemClock.elapsedRealtime();
    }

    void onConferenceJoin(String profile, String userId) {
        IMContact contact = App.getVoip().getContact(profile, userId);
        // Peers that can't be resolved or are already present are ignored, so repeated join events
        // never duplicate a peer.
        if (contact != null && !hasPeer(contact)) {
            peers.add(contact);
        }
    }

    /** Returns true when the microphone is now muted. */
    boolean toggleMicrophone() {
        Voip voip = App.getVoip();
        // The state is read from Voip each time, so the toggle stays in step however the mute was
        // last changed; the streams are told the same value.
        boolean mute = !voip.isMicrophoneMuted();
        voip.setMicrophoneMuted(mute);
        voip.getStreams().setDisabledMic(mute);
        return mute;
    }

    /** Returns true when the loudspeaker is now on. */
    boolean toggleSpeaker() {
        Voip voip = App.getVoip();
        // Like the microphone, the current state comes from Voip rather than from a field here.
        boolean on = !voip.isLoudspeakerOn();
        voip.setLoudspeakerOn(on);
        return on;
    }

    /**
     * A peer leaving a conference only drops that peer; otherwise the call ends: its reason is
     * kept, a history entry is written and the call is released.
     */
    void hangup(String profileId, String endpoint, Types.SessionEvent event) {
        IMContact contact = App.getVoip().getContact(profileId, endpoint);
        // A leave counts as partial only while more than one peer remains and the endpoint
        // resolves to a known peer. With a single peer, or an endpoint that can't be resolved, the
        // whole call ends.
        if (peers.size() > 1 && contact != null && hasPeer(contact)) {
            for (IMContact peer : peers) {
                // Peers are matched on the endpoint string, ignoring case. The copy-on-write
                // iterator walks its own snapshot, so removing during the loop is allowed.
                if (peer.getContactId().equalsIgnoreCase(endpoint)) {
                    peers.remove(peer);
                }
            }
            return;
        }
        VoipData.HangupReason reason = reasonOf(event);
        Voip voip = App.getVoip();
        // The finish state is recorded before the history entry is written and before endCall
        // runs.
        voip.setFinishState(reason);
        if (!isMaskCall()) {
            VoipMessage.Type type = VoipMessage.Type.ENDED;
            // For an incoming call that never connected, a local hangup gives DECLINED, a local
            // busy gives BUSY and anything else MISSED; outgoing or connected calls keep ENDED.
            // For example, an incoming call that times out here without being accepted is MISSED.
            if (!wasConnected && incoming) {
                type = event == Types.SessionEvent.SE_CLOSED_BY_LOCAL_HANGUP ? VoipMessage.Type.DECLINED
                        : event == Types.SessionEvent.SE_CLOSED_BY_LOCAL_BUSY ? VoipMessage.Type.BUSY : VoipMessage.Type.MISSED;
            }
            // The duration is 0 if the timer never started.
            VoipMessage.createVoipMessage(type, getContact(), incoming, System.currentTimeMillis(), getDuration(), video);
        }
        voip.endCall();
    }

    private VoipData.HangupReason reasonOf(Types.SessionEvent event) {
        // The same remote decline maps to Remote after the call has connected and to Decline
        // before. The four connection timeouts all become NoConnection, and any event not listed
        // becomes Error.
        switch (event) {
            case SE_CLOSED_BY_REMOTE_DECLINE:
                return wasConnected ? VoipData.HangupReason.Remote : VoipData.HangupReason.Decline;
            case SE_CLOSED_BY_REMOTE_HANDLED_BY_ANOTHER_INSTANCE:
                return VoipData.HangupReason.HandledByAnotherInstance;
            case SE_CLOSED_BY_REMOTE_BUSY:
                return VoipData.HangupReason.RemoteBusy;
            case SE_CLOSED_BY_LOCAL_BUSY:
                return VoipData.HangupReason.Busy;
            case SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_REMOTE:
                return VoipData.HangupReason.NoAnswer;
            case SE_CLOSED_BY_TIMEOUT_NO_ACCEPT_FROM_LOCAL:
                return VoipData.HangupReason.Timeout;
            case SE_CLOSED_BY_TIMEOUT_INACTIVE:
            case SE_CLOSED_BY_TIMEOUT_CONNECT_INIT:
            case SE_CLOSED_BY_TIMEOUT_CONNECTION:
            case SE_CLOSED_BY_TIMEOUT_RECONNECT:
                return VoipData.HangupReason.NoConnection;
            case SE_CLOSED_BY_LOCAL_HANGUP:
                return VoipData.HangupReason.Local;
            default:
                return VoipData.HangupReason.Error;
        }
    }

    void release() {
        // The first call opens the latch; later calls have no effect.
        serviceHook.countDown();
    }
}
