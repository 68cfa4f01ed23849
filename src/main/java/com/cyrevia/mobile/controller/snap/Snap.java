/*
 * Builds a SnapEntry for the given owner from a file server upload response. The mime type read
 * from the response decides the kind: video types make a video snap and image types a photo snap.
 * Anything else is rejected with UnsupportedMediaTypeException before an entry is built. Display
 * duration and ttl are copied from the upload source, and the timestamp is the app's server time
 * at the moment of the call.
 */
package com.cyrevia.mobile.controller.snap;

import com.cyrevia.fileslib.upload.dto.UploadResponse;
import com.cyrevia.mobile.ui.snapupload.SnapUploadSource;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.mime.MimeTypes;

/**
 * Makes snaps from what the file server answered.
 */
public final class Snap {
    private Snap() {
    }

    /** The owner's new snap; only photos and videos can be snaps. */
    public static SnapEntry fromUploadResponse(IMContact owner, UploadResponse response, SnapUploadSource source) throws UnsupportedMediaTypeException {
        String mimeType = UploadResponse.Data.getMimeType(response.data);
        boolean video = MimeTypes.isVideoMimeType(mimeType);
        if (!video && !MimeTypes.isImageMimeType(mimeType)) {
            throw new UnsupportedMediaTypeException(mimeType);
        }
        return new SnapEntry(owner, UploadResponse.Data.getSnapId(response.data), UploadResponse.Data.getLink(response.data),
                video, source.duration, source.ttl, App.getInstance().getServerTime());
    }

    public static class UnsupportedMediaTypeException extends Exception {
        UnsupportedMediaTypeException(String mimeType) {
            super("Not a snap type: " + mimeType);
        }
    }
}
