/*
 * Pairs a stored snap upload record with the local media it is sent from. Storage is always LOCAL,
 * and that constant resolves the file from the item's own media source path on each call rather
 * than holding a File.
 */
package com.cyrevia.mobile.controller.snap;

import com.cyrevia.mobile.media.MediaSource;

import java.io.File;

import ru.pelraro.dao.SnapUploadData;

/**
 * A snap being sent from a local file, with the snap's stored settings.
 */
public class SnapFileItem implements SnapItem {
    public final SnapUploadData snapInfo;
    public final MediaSource source;
    public final Storage storage = Storage.LOCAL;

    public SnapFileItem(SnapUploadData snapInfo, MediaSource source) {
        this.snapInfo = snapInfo;
        this.source = source;
    }

    /**
     * Where an item's file is: on this device, at its source path.
     */
    public enum Storage {
        LOCAL;

        public File getFile(SnapFileItem item) {
            return new File(item.source.path);
        }
    }
}
