/*
 * Names a contact and a snap id; it has no accessors.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SnapRevokeEvent extends Event {
    private String sn;
    private long snapId;
}
