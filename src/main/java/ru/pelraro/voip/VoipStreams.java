/*
 * Tracks one call's stream state as plain flags: the connection, whether it is a video call, which
 * remote streams (audio, video in) and local video out are active, and the user's mic and video
 * choices. update applies the engine's session events to these flags. disableVideoOut latches a
 * block that videoOut() honours even while the raw flag is set, and only reset clears it.
 */
package ru.pelraro.voip;

import ru.pelraro.voip2.Types;

public class VoipStreams {
    private boolean connected;
    private boolean isVideo;
    private boolean audioIn;
    private boolean videoIn;
    private boolean videoOut;
    private boolean disableVideoOut;
    private boolean userDisabledMic;
    private boolean userEnabledVideo;

    public VoipStreams() {
        // Calling reset here makes the initial state identical to the state after reset.
        reset();
    }

    public void reset() {
        connected = false;
        isVideo = false;
        audioIn = false;
        videoIn = false;
        videoOut = false;
        disableVideoOut = false;
        userDisabledMic = false;
        userEnabledVideo = false;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setVideoOut(boolean video) {
        videoOut = video;
    }

    public void setUserEnabledVideo(boolean userEnabledVideo) {
        this.userEnabledVideo = userEnabledVideo;
    }

    public void setDisabledMic(boolean disabledMic) {
        userDisabledMic = disabledMic;
    }


    public boolean hasUserEnabledVideo() {
        return userEnabledVideo;
    }

    public boolean hasUserDisabledMic() {
        return userDisabledMic;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean audioIn() {
        return audioIn;
    }

    public boolean videoIn() {
        return videoIn;
    }

    /**
     * Gives the effective value: with the raw flag true and the block latched, the result is
     * false.
     */
    public boolean videoOut() {
        return !disableVideoOut && videoOut;
    }

    public boolean inOrOutVideoEnabled() {
        return videoIn() || videoOut();
    }

    /**
     * A one-way latch; only reset clears it.
     */
    public void disableVideoOut() {
        disableVideoOut = true;
    }

    public boolean isVideoDisabled() {
        return disableVideoOut;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Reads the raw field rather than videoOut(), so the disable latch does not affect it; it is
     * true while local video is on and the call is not yet connected.
     */
    public boolean selfieMode() {
        return videoOut && !connected;
    }

    /**
     * Events not listed leave every flag unchanged. Invites and outgoing accepts set the remote
     * flags, while remote mic and cam events toggle them one at a time.
     */
    public void update(final Types.SessionEvent se) {
        switch (se) {
            case SE_INCOMING_INVITE_VIDEO:
                audioIn = true;
                videoIn = true;
                break;
            case SE_INCOMING_INVITE_AUDIO:
                audioIn = true;
                videoIn = false;
                break;
            // Accepting an incoming video call turns on local video out and leaves videoIn as the
            // invite set it.
            case SE_INCOMING_ACCEPTED_VIDEO:
                audioIn = true;
                videoOut = true;
                break;
            // An audio-only accept clears videoIn, even if an earlier event had set it.
            case SE_OUTGOING_ACCEPTED_AUDIO:
                audioIn = true;
                videoIn = false;
                break;
            case SE_OUTGOING_ACCEPTED_VIDEO:
                audioIn = true;
                videoIn = true;
                break;
            case SE_CONNECTED:
                connected = true;
                break;
            case SE_DISCONNECTED:
                connected = false;
                break;
            case SE_REMOTE_MIC_ON:
                audioIn = true;
                break;
            case SE_REMOTE_MIC_OFF:
                audioIn = false;
                break;
            case SE_REMOTE_CAM_ON:
                videoIn = true;
                break;
            case SE_REMOTE_CAM_OFF:
                videoIn = false;
                break;
            default:
                break;
        }
    }
}
