/*
 * Groups the call-related types that the voip package shares, inside a holder class that cannot be
 * instantiated. HangupReason maps each way a call can end to a text resource and to flags that
 * choose the end screen or the main screen. CallStateListener and SimpleCallStateListener carry
 * call, camera and stream events to listeners. Contact exposes per-contact audio and video
 * support, and Profile and Protocol give access to the method that sends outgoing voip messages.
 * No call state is kept here: callers pick a HangupReason and read its flags, or implement the
 * interfaces.
 */
package ru.pelraro.voip;

import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

public final class VoipData {
    /**
     * The private constructor leaves the class usable only as a namespace for its nested types.
     */
    private VoipData() {
    }

    /**
     * Each constant stores a text resource and a success flag, and derives showEndScreen from
     * whether the text resource is nonzero.
     */
    public enum HangupReason {
        Busy(R.string.call_ended__reason_busy),
        /**
         * Copies Busy's text and success flag through the copy constructor, so RemoteBusy shows
         * the same end screen. This works because Busy is declared earlier and is already built
         * when this constant is constructed.
         */
        RemoteBusy(Busy),
        Error(R.string.call_ended__reason_unknown, false),
        HandledByAnotherInstance(R.string.call_ended__reason_handled_by_another_instance),

        /**
         * The no-arg constructor gives text resource 0, so Local gets no end screen and is marked
         * successful; the override sends the user to the main screen instead.
         */
        Local() {
            @Override
            public boolean showMainScreen() {
                return true;
            }
        },
        Remote() {
            @Override
            public boolean showMainScreen() {
                return true;
            }
        },

        Decline(R.string.call_ended__reason_decline) {
            @Override
            public boolean showMainScreen() {
                return true;
            }
        },

        /**
         * Timeout shares its text with NoConnection but is the one of the pair marked
         * unsuccessful.
         */
        Timeout(R.string.call_ended__reason_error, false),
        NoConnection(R.string.call_ended__reason_error),
        NoAnswer(R.string.call_ended__reason_no_answer);

        private final int TextRes;
        private final boolean showEndScreen;
        private final boolean success;

        /**
         * A text resource of 0 means no message; the three-argument constructor turns it into
         * showEndScreen false.
         */
        HangupReason() {
            this(0);
        }

        HangupReason(final int textRes) {
            this(textRes, true);
        }

        HangupReason(final int textRes, final boolean success) {
            TextRes = textRes;
            // For example, Local passes 0 and gets false, while Busy passes a real resource id and
            // gets true.
            showEndScreen = textRes != 0;
            this.success = success;
        }

        /**
         * showEndScreen is derived again from the copied text, so it always matches the source
         * constant.
         */
        HangupReason(final HangupReason copy) {
            this(copy.TextRes, copy.success);
        }

        public int getTextRes() {
            return TextRes;
        }

        public boolean showEndScreen() {
            return showEndScreen;
        }

        /**
         * This is the default for all constants; only Local, Remote and Decline override it to
         * return true.
         */
        public boolean showMainScreen() {
            return false;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public interface Contact {
        void voipSetAudioSupported(final boolean supported);

        boolean voipGetAudioSupported();

        void voipSetVideoSupported(final boolean supported);

        boolean voipGetVideoSupported();
    }

    /**
     * Event callbacks for the current call; getTag identifies the listener.
     */
    public interface CallStateListener {
        String getTag();

        void deviceStarted(boolean camera);

        void renderClicked(final String contact, final boolean captureRender, final Types.MouseTap tapType);

        void PhotoReady(final byte[] fileBytes, final int w, final int h);

        void CameraRecordComplete(final String fileUri, final int w, final int h);

        void CameraPropertiesChanged(final Voip2.VideoDeviceCapability capability, final boolean front);

        void cameraError();

        void connectionEstablished(boolean connected);

        void callEnded();

        void mediaStreamChanged(final boolean incoming, final boolean audio, final boolean enabled);

        void onPeerJoined();

        void onVideoStreamChanged(final String contact, final boolean enabled);

        void onCipherEnabled(final String emoji);

        void onGsmCallStarted(final boolean started);

        void onLoudspeakerEnabled(final boolean on);

        void outVideoDisabledDueToBandwidth();

        void onMinimalBandwidthModeStateChanged(final boolean enabled);
    }

    /**
     * Gives empty bodies for every callback except getTag, so a subclass overrides only the events
     * it needs and must still supply a tag.
     */
    public static abstract class SimpleCallStateListener implements CallStateListener {
        @Override
        public void mediaStreamChanged(final boolean incoming, final boolean audio, final boolean enabled) {

        }

        @Override
        public void CameraRecordComplete(final String previewUri, final int videoWidth, final int videoHeight) {

        }

        @Override
        public void PhotoReady(final byte[] fileBytes, final int w, final int h) {

        }

        @Override
        public void CameraPropertiesChanged(final Voip2.VideoDeviceCapability currentCaptureCapability, final boolean front) {

        }

        @Override
        public void renderClicked(final String contact, final boolean captureRender, final Types.MouseTap tapType) {

        }

        @Override
        public void onPeerJoined() {
        }

        @Override
        public void deviceStarted(final boolean camera) {
        }

        @Override
        public void connectionEstablished(final boolean connected) {
        }

        @Override
        public void onVideoStreamChanged(final String contact, final boolean enabled) {
        }

        @Override
        public void onCipherEnabled(final String emoji) {
        }

        @Override
        public void onGsmCallStarted(final boolean started) {
        }

        @Override
        public void onLoudspeakerEnabled(final boolean on) {
        }

        @Override
        public void onMinimalBandwidthModeStateChanged(final boolean enabled) {
        }

        @Override
        public void cameraError() {
        }

        @Override
        public void outVideoDisabledDueToBandwidth() {
        }

        @Override
        public void callEnded() {
        }

        /**
         * Uses getTag as the string form, so logs and debugging output show the listener by its
         * tag.
         */
        @Override
        public String toString() {
            return getTag();
        }
    }

    public interface Profile {
        Protocol getVoipProtocol();
    }

    public interface Protocol {
        /**
         * Sends length bytes of message, starting at offset, to target, under the given outgoing
         * message code.
         */
        void sendVoipMsg(final String target,
                     final Types.VoipOutgoingMsg msgCode,
                     final byte[] message,
                     final int offset,
                     final int length);
    }

    public enum Message {
        FailedToInitiateSession,
        FailedToSendInvitation,
        HardwareError
    }
}
