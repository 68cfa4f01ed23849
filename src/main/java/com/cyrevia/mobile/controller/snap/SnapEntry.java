/*
 * Immutable value for one snap, filled by Snap.fromUploadResponse from the upload response, the
 * upload source's duration and ttl, and the server clock. It defines no equals or hashCode, so
 * entries in the snaps list compare by identity.
 */
package com.cyrevia.mobile.controller.snap;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * One snap of its owner: a photo or video at a link, shown for duration and kept for ttl.
 */
public class SnapEntry {
    public final IMContact owner;
    public final long snapId;
    public final String link;
    public final boolean video;
    public final int duration;
    public final long ttl;
    /** Server time it was made. */
    public final long timestamp;

    public SnapEntry(IMContact owner, long snapId, String link, boolean video, int duration, long ttl, long timestamp) {
        this.owner = owner;
        this.snapId = snapId;
        this.link = link;
        this.video = video;
        this.duration = duration;
        this.ttl = ttl;
        this.timestamp = timestamp;
    }
}
