/*
 * Checks MimeTypes' mapping from file names and paths to MIME types and back, including the null
 * or empty results it gives for unknown or missing extensions, and its small type predicates.
 */
package ru.pelraro.util.mime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * File names to MIME types and back, with the defaults the code gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MimeTypesTest {
    @Test
    public void mapsFileNamesToTypesAndBack() {
        // The extension is taken after the last dot of the name and matched without regard to
        // case, so "Report.final.PDF" gives pdf.
        assertEquals("application/pdf", MimeTypes.getMimeTypeFromFileName("/sdcard/Download/Report.final.PDF"));
        assertEquals("audio/amr", MimeTypes.getMimeTypeFromFileName("voice.amr"));
        // A name with no dot has no type and gives null.
        assertNull(MimeTypes.getMimeTypeFromFileName("README"));
        assertEquals("pdf", MimeTypes.getExtensionFromMimeType("application/pdf"));
        // An unknown type gives null rather than an empty extension.
        assertNull(MimeTypes.getExtensionFromMimeType("application/x-unknown"));

        // The apk type is resolved from the name, so the given default is not used.
        assertEquals("application/vnd.android.package-archive", MimeTypes.getMimeTypeOrDefault("app.apk", "text/plain"));
        assertEquals("text/plain", MimeTypes.getMimeTypeOrDefault("notes.pdf", "text/plain"));
        assertEquals("application/octet-stream", MimeTypes.getDefaultBinaryMimeType());
        assertTrue(MimeTypes.isImageMimeType("image/png"));
        assertTrue(MimeTypes.isVideoMimeType("video/mp4"));
        assertTrue(MimeTypes.isGifMimeType("image/gif"));
        // A null type is not a GIF and does not throw.
        assertFalse(MimeTypes.isGifMimeType(null));
    }

    @Test
    public void extensionComesOnlyFromTheLastPathSegment() {
        // A dot in a directory name is ignored; only the last segment counts.
        assertEquals("jpg", MimeTypes.getFileExtension("/storage/my.photos/cat.jpg"));
        // Unlike the type lookup, which gives null, a last segment without a dot gives an empty
        // string here.
        assertEquals("", MimeTypes.getFileExtension("content://com.cyrevia.mobile.client.LocalMediaProvider/media/42"));
        // A trailing dot leaves an empty extension.
        assertEquals("", MimeTypes.getFileExtension("archive."));
    }
}
