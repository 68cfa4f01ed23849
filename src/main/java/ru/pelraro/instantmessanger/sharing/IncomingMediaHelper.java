/*
 * Turns a link code into a preview URL, or into IncomingMediaItem descriptions by fetching the
 * link's metadata JSON. fetchMediaItems builds a URL, signed by the current profile for snap links
 * and plain otherwise, and reads the body with the shared OkHttp client. It then checks the status
 * and readiness fields and maps each file_list entry to an item. Each item's MessageType comes
 * from previewability, MIME type and whether the link is a snap. Metadata that is not ready raises
 * MetadataNotReadyException, which keeps that case apart from ServerException for HTTP 404 and
 * JSON statuses other than 200. The fetch is blocking network I/O.
 */
package ru.pelraro.instantmessanger.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.util.http.HttpConnection;
import ru.pelraro.util.mime.MimeTypes;

public final class IncomingMediaHelper {

    /**
     * Allows only letters, digits and underscores; because of the star, an empty code also
     * matches.
     */
    static final Pattern alphanumericPattern = Pattern.compile("^[a-zA-Z0-9_]*$");

    @NonNull
    public static String buildPreviewUrl(@NonNull String linkCode) {
        // Density picks the size filled into the pattern along with the code: for example 2.625
        // gives "600", 1.5 gives "194" and 4.0 gives "800".
        String dpiParam;
        String urlPattern = App.getInstance().getString(R.string.link_preview_pattern);
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        if (density >= 4.0f) {
            dpiParam = "800";
        } else if (density >= 3.0f) {
            dpiParam = "600";
        } else if (density >= 2.0f) {
            dpiParam = "600";
        } else {
            dpiParam = "194";
        }
        return String.format(urlPattern, dpiParam, linkCode);
    }

    @NonNull
    public static IncomingMediaItem[] fetchMediaItems(@NonNull String linkCode) throws IOException, JSONException, HttpConnection.ServerException, MetadataNotReadyException {
        // Rejects other characters before the code is formatted into a URL.
        if (!alphanumericPattern.matcher(linkCode).matches()) {
            throw new IllegalArgumentException("Link code has to match alphanumeric pattern: " + linkCode);
        }
        // Snap links need a profile-signed URL and also yield author and snap fields for each
        // item.
        final boolean isMessageLicon = LinkUtils.isSnapLink(linkCode);
        String linkInfoUrl = null;
        if (isMessageLicon) {
            ICQProfile account = AppComponents.accountController.getProfile();
            if (account == null) {
                throw new IllegalStateException("profile is null");
            }
            // Signed for GET, which matches the request method used below.
            linkInfoUrl = account.signUrl(
                    String.format(App.getInstance().getString(R.string.link_info_messagelicon_pattern), linkCode),
                    RequestSigner.HttpMethod.GET
            );
        } else {
            linkInfoUrl = String.format(App.getInstance().getString(R.string.link_info_pattern), linkCode);
        }
        String data;
        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(linkInfoUrl).method("GET", null).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            int statusCode = response.code();
            // Only 404 is turned into an error here; other HTTP codes fall through to body parsing
            // and the JSON status check.
            if (statusCode == 404) {
                throw new HttpConnection.ServerException(404);
            }
            data = response.body().string();
        } finally {
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
        }
        final JSONObject json = new JSONObject(data);

        // A missing status counts as 200; 204 means the metadata is still being prepared.
        int status = json.optInt("status", 200);
        if (status == 204) {
            throw new MetadataNotReadyException(linkCode, data);
        }
        if (status != 200) {
            throw new HttpConnection.ServerException(status);
        }

        // A single file that is not ready marks the whole link as not ready.
        if (json.optInt("file_notready_count") > 0) {
            throw new MetadataNotReadyException(linkCode, data);
        }

        // A missing file_count defaults to 1, so only an explicit zero or negative count throws.
        int fileCount = json.optInt("file_count", 1);
        if (fileCount <= 0) {
            throw new MetadataNotReadyException(linkCode, data);
        }

        // getJSONArray throws JSONException when file_list is absent.
        JSONArray fileList = json.getJSONArray("file_list");
        if (fileList.length() == 0) {
            throw new MetadataNotReadyException(linkCode, data);
        }

        IncomingMediaItem[] items = new IncomingMediaItem[fileList.length()];
        for (int i = 0; i < fileList.length(); i++) {
            JSONObject item = fileList.getJSONObject(i);
            // Falls back to the link code as the id when an entry has no fileid.
            String fileid = item.optString("fileid", linkCode);
            boolean isPreviewable = item.getInt("is_previewable") != 0;
            String fileName = item.getString("filename");
            // The type is worked out from the file name, with the server's mime used as the
            // default.
            String mimeType = MimeTypes.getMimeTypeOrDefault(fileName, item.getString("mime"));
            int fileSize = item.getInt("filesize");

            MessageType type;
            if (isPreviewable) {
                String imageUrlField;
                float density = App.getInstance().getResources().getDisplayMetrics().density;
                // Picks the variant closest to the screen density: 2.625 selects xhdpi and 1.0
                // selects mdpi.
                if (density >= 3.0) {
                    imageUrlField = ImageVariant.xxhdpi.name();
                } else if (density >= 2.0) {
                    imageUrlField = ImageVariant.xhdpi.name();
                } else if (density >= 1.5) {
                    imageUrlField = ImageVariant.hdpi.name();
                } else {
                    imageUrlField = ImageVariant.mdpi.name();
                }
                String imageUrl = item.optString(imageUrlField);

                // ... trying to get image url field for the closest resolution
                // if not found then try to get one from the list of possible resolutions
                if (TextUtils.isEmpty(imageUrl)) {
                    // Second choice among the static sizes: 2.625 selects static194 and 3.5
                    // selects static600.
                    float density2 =  App.getInstance().getResources().getDisplayMetrics().density;
                    if (density2 >= 4.0) {
                        imageUrlField = ImageVariant.static800.name();
                    } else if (density2 >= 3.0) {
                        imageUrlField = ImageVariant.static600.name();
                    } else {
                        imageUrlField = ImageVariant.static194.name();
                    }
                    imageUrl = item.optString(imageUrlField);
                    if (TextUtils.isEmpty(imageUrl)) {
                        // Last resort tries each variant in declaration order, xhdpi, hdpi, mdpi,
                        // static800, static600, static194, xxhdpi, and stops at the first
                        // non-empty value.
                        for(int field = 0; TextUtils.isEmpty(imageUrl) && field < ImageVariant.values().length; ++field) {
                            imageUrl = item.optString(ImageVariant.values()[field].name());
                        }
                    }
                }
                // Only the MIME prefix is compared, so "image/gif" gives SHARED_IMAGE.
                if (mimeType.startsWith("image")) {
                    type = MessageType.SHARED_IMAGE;
                } else if (mimeType.startsWith("video")) {
                    type = MessageType.SHARED_VIDEO;
                } else {
                    // setting BINARY_FILE for the case when MIME may be non-image,non-video, e.g. zip, doc, etc
                    type = MessageType.BINARY_FILE;
                }
                // Snap links turn images and videos into snap types; binary files keep
                // BINARY_FILE.
                if (isMessageLicon) {
                    if (type == MessageType.SHARED_IMAGE) {
                        type = MessageType.SNAP_IMAGE;
                    }
                    else if (type == MessageType.SHARED_VIDEO) {
                        type = MessageType.SNAP_VIDEO;
                    }
                }
            }
            else {
                // Audio becomes PTT_AUDIO only when the link code itself marks a PTT message;
                // other non-previewable files are BINARY_FILE.
                if (mimeType.startsWith("audio") && LinkUtils.getMessageType(linkCode) == MessageType.PTT_AUDIO) {
                    type = MessageType.PTT_AUDIO;
                }
                else {
                    type = MessageType.BINARY_FILE;
                }
            }
            if (isMessageLicon) {
                // Snap fields come from the top-level JSON, so every item of one link gets the
                // same values; missing numbers default to 0.
                String authorUin = json.optString("author_uin");
                String authorName = json.optString("author_name");
                long snapId = json.optLong("snap_id", 0);
                long ttl = json.optLong("ttl", 0);
                long expireDate = json.optLong("expire", 0);
                long createStamp = json.optLong("create_date", 0);
                items[i] = new IncomingMediaItem(fileid, fileName, fileSize, type, mimeType, authorName, authorUin, snapId, ttl, expireDate, createStamp);
            }
            else {
                items[i] = new IncomingMediaItem(fileid, fileName, fileSize, type, mimeType);
            }
        }
        return items;
    }

    /**
     * Description of one file behind a link; the short constructor leaves the author fields null
     * and all snap fields 0.
     */
    public static final class IncomingMediaItem {
        @NonNull
        public String id;
        @NonNull
        public String name;
        public int size;
        @NonNull
        public String mime;
        @NonNull
        public MessageType type;
        @Nullable
        public String authorName;
        @Nullable
        public String authorUin;
        // snap params:
        public long snapId; // 0 if snap data not present
        public long ttl; // 0 if snap data not present
        /**
         * 0 if snap data not present.
         */
        public long expireDate;
        public long createDate; // 0 if snap data not present

        public IncomingMediaItem(@NonNull String id, @NonNull String name, int size, @NonNull MessageType type, @NonNull String mime) {
            this(id, name, size, type, mime, null, null, 0, 0, 0, 0);
        }

        public IncomingMediaItem(@NonNull String id, @NonNull String name, int size, @NonNull MessageType type, @NonNull String mime,
                                 @Nullable String authorName, @Nullable String authorUin,
                                 long snapId, long ttl, long expireDate, long createDate) {
            this.id = id;
            this.type = type;
            this.size = size;
            this.mime = mime;
            this.name = name;
            this.authorName = authorName;
            this.authorUin = authorUin;
            this.snapId = snapId;
            this.ttl = ttl;
            this.createDate = createDate;
            this.expireDate = expireDate;
        }
    }

    /**
     * The message carries the raw response body, and the cause is a Throwable whose message is the
     * link code.
     */
    public static class MetadataNotReadyException extends Exception {
        public MetadataNotReadyException(@NonNull String linkCode, @NonNull String requestResult) {
            super(requestResult, new Throwable(linkCode));
        }
    }

    /**
     * Declaration order sets the order of the last-resort image URL search in fetchMediaItems.
     */
    private static enum ImageVariant {
        xhdpi, hdpi, mdpi, static800, static600, static194, xxhdpi;
    }
}
