/*
 * Wraps a SnapItem chosen for sending, and resolves the local file of a file snap through that
 * snap's own storage.
 */
package com.cyrevia.mobile.ui.send;

import com.cyrevia.mobile.controller.snap.SnapFileItem;
import com.cyrevia.mobile.controller.snap.SnapItem;

/**
 * A snap chosen for sending.
 */
public class SnapSendItem {
    public final SnapItem item;

    public SnapSendItem(SnapItem item) {
        this.item = item;
    }

    /**
     * The local file of a file snap; null for a link.
     */
    public String getFilePath() {
        return item instanceof SnapFileItem ? ((SnapFileItem) item).storage.getFile((SnapFileItem) item).getPath() : null;
    }
}
