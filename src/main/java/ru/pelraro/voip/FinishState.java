/*
 * Copies the id and duration out of a call at construction, so the duration is frozen at the
 * moment the call finishes rather than still counting. A null call gives 0 for both, and the
 * reason is kept as given.
 */
package ru.pelraro.voip;

/**
 * What is left of a finished call: its id, duration and why it ended.
 */
public class FinishState {
    private final long callId;
    private final long duration;
    private final VoipData.HangupReason hangupReason;

    FinishState(VoipCall call, VoipData.HangupReason reason) {
        callId = call == null ? 0 : call.getId();
        duration = call == null ? 0 : call.getDuration();
        hangupReason = reason;
    }

    public long getCallId() {
        return callId;
    }

    public long getDuration() {
        return duration;
    }

    public VoipData.HangupReason getHangupReason() {
        return hangupReason;
    }
}
