/*
 * Fields that ResponseParser fills from eventData: the peer id, the subtype and the raw payload
 * string.
 */
package ru.pelraro.jproto.wim.dto.response.events;

/**
 * Call signalling from a peer: its id, the message subtype and the engine's payload.
 */
public class WebRtcEvent extends Event {
    private String aimId;
    private String subtype;
    private String data;
}
