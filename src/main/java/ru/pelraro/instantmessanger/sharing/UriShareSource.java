/*
 * Shares one URI with a chosen target: share builds the send intent from the MIME type and URI,
 * aims it at the item, adds the new-task flag the item needs, and starts it from the source's
 * activity.
 */
package ru.pelraro.instantmessanger.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Content shared by its URI, sent as ACTION_SEND's EXTRA_STREAM with read access granted.
 */
public class UriShareSource extends ShareSource {
    public Uri uri;

    public UriShareSource(Activity activity, String mimeType, Uri uri) {
        super(activity, mimeType);
        this.uri = uri;
    }

    @Override
    public void share(SharingItem item) {
        Intent intent = SharingManager.createShareIntent(getMimeType(), uri);
        SharingManager.setTarget(intent, item);
        SharingManager.addNewTaskFlag(intent, item);
        // Without this grant the receiving app could not read a content URI that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }
}
