/*
 * Enumerates the kinds of chat message, each with a persistent integer code from value(), a shared
 * properties object for image, video and media checks, a describe text for summaries, and two
 * factories. create rebuilds a message from stored MessageData, while createMessage builds one
 * from parts plus a direction and history id. Several legacy kinds rewrite the caller's
 * MessageData in place, changing both type and content, and then delegate to TEXT or URL_SNIP, so
 * the returned message reports a different code than the stored one. The sendMessage overloads
 * build a message and add it to the message controller; the buildMessage overloads only build it.
 * fromValue maps a stored code back to its constant through a table filled once in the static
 * initializer.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.robusto.UnknownMessage;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.instantmessanger.sharing.PttAudioMessage;
import ru.pelraro.instantmessanger.sharing.SnapImageMessage;
import ru.pelraro.instantmessanger.sharing.SnapMessage;
import ru.pelraro.instantmessanger.sharing.SnapVideoMessage;
import ru.pelraro.instantmessanger.sharing.urlsnip.UrlSnipMessage;
import ru.pelraro.instantmessanger.sharing.urlsnip.UrlSnipMessageData;
import ru.pelraro.instantmessanger.sharing.urlsnip.UrlSnipResponse;
import ru.pelraro.voip.VoipMessage;

public enum MessageType {
    /**
     * Code -2 is the lowest of all codes, so it sets minIndex to -2 and shifts the lookup table:
     * fromValue(-2) reads slot 0.
     */
    PENDING(new TextProperties()) {
        @Override
        public final int value() {
            return -2;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_text);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // Stored pending rows are rebuilt as MediaMessage, even though this kind uses plain
            // text properties.
            return new MediaMessage(messageData, imContact);
        }

        // Only incoming construction is accepted; outgoing calls throw. The history id is always
        // passed as 0.
        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            if (!incoming) {
                throw new IllegalArgumentException();
            }
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, 0);
        }
    },
    TEXT(new MessageProperties()) {
        @Override
        public final int value() {
            return 1;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // The summary is the message's own quoted text.
            return message.getQuotation();
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new IMMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new IMMessage(imContact, this, incoming, content, time, historyId);
        }
    },
    BINARY_FILE(new MessageProperties()) {
        @Override
        public final int value() {
            return 2;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return message.getQuotation();
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new MediaMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    VOIP(new MessageProperties()) {
        @Override
        public final int value() {
            return 4;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // The message must be a VoipMessage, or the cast throws ClassCastException; the label
            // resource depends on whether the call was incoming.
            return context.getString(((VoipMessage)message).getType().getLabel(message.isIncoming()));
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new VoipMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            // Call records can only come from stored data through create; building one from parts
            // always throws.
            throw new IllegalArgumentException();
        }
    },
    SHARED_IMAGE(new ImageProperties()) {
        @Override
        public final int value() {
            return 5;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_image);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new MediaMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    SHARED_VIDEO(new VideoProperties()) {
        @Override
        public final int value() {
            return 6;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_video);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new MediaMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    SHARED_LOCATION(new MessageProperties()) {
        @Override
        public final int value() {
            return 7;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // Location messages summarize as an empty string.
            return "";
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // This kind has no factory: both create and createMessage throw, so stored location
            // rows cannot be rebuilt.
            throw new IllegalArgumentException();
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new IllegalArgumentException();
        }
    },
    STICKER(new MessageProperties()) {

        @Override
        public final int value() {
            return 8;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_sticker);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new IMMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new IMMessage(imContact, this, incoming, content, time, historyId);
        }
    },
    SERVICE(new MessageProperties()) {

        @Override
        public final int value() {
            return 9;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // Service text is stored as HTML, so it is rendered through Html.fromHtml; a null
            // quotation yields an empty summary.
            if (message.getQuotation() != null) {
                return Html.fromHtml(message.getQuotation());
            }

            return "";
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new IMMessage(messageData, imContact);
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new IMMessage(imContact, this, incoming, content, time, historyId);
        }
    },
    EMPTY(new MessageProperties()) {

        @Override
        public final int value() {
            return 10;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return "";
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // EMPTY, like SHARED_LOCATION, rejects both construction paths.
            throw new IllegalArgumentException();
        }

        @Override
        protected final IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new IllegalArgumentException();
        }
    },
    WEBAPP_LEGACY(new MessageProperties()) {
        @Override
        public final int value() {
            return 11;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // Shares TEXT's summary, which is the quoted text, since every legacy web-app row is
            // turned into a text message.
            return TEXT.describe(context, message);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // Content must parse as a JSON object; other input makes the Gson parse or
            // getAsJsonObject call throw instead of falling back.
            JsonObject content = JsonParser.parseString(messageData.content).getAsJsonObject();
            // fallback_text takes priority over everything else. For example, content
            // {"fallback_text":"hi","message":{"text":"x"}} becomes a TEXT message reading "hi".
            // The type is rewritten before delegating, so the data and the message agree.
            if (content.has("fallback_text")) {
                messageData.content = content.get("fallback_text").getAsString();
                messageData.type = TEXT.value();
                return TEXT.create(messageData, imContact);
            }
            JsonObject message;
            String text;
            if (content.has("message")) {
                JsonElement json = content.get("message");
                // A "message" member that is a string, array or null is treated like a missing one
                // and replaced by the placeholder text.
                if (json instanceof JsonObject) {
                    message = json.getAsJsonObject();
                } else {
                    messageData.content = "Malformed webapp message";
                    messageData.type = TEXT.value();
                    return TEXT.create(messageData, imContact);
                }
            } else {
                messageData.content = "Malformed webapp message";
                messageData.type = TEXT.value();
                return TEXT.create(messageData, imContact);
            }

            // Picks the first present field in the order text, title, image. For example,
            // {"message":{"title":"T","image":"u"}} yields "T"; an object with none of them yields
            // the placeholder.
            if (message.has("text")) {
                text = message.get("text").getAsString();
            } else if (message.has("title")) {
                text = message.get("title").getAsString();
            } else if (message.has("image")) {
                text = message.get("image").getAsString();

            } else {
                text = "Malformed webapp message";
            }
            // Every branch ends as a TEXT message, and the caller's messageData is mutated in
            // place.
            messageData.content = text;
            messageData.type = TEXT.value();
            return TEXT.create(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new IllegalArgumentException();
        }
    },
    YOUTUBE(new MessageProperties()) {
        @Override
        public final int value() {
            return 12;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_video);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // YouTube rows go through VIDEOCONTENT, so they end up as URL_SNIP messages.
            return VIDEOCONTENT.create(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new IllegalArgumentException();
        }
    },
    VIDEOCONTENT(new MessageProperties()) {
        @Override
        public final int value() {
            return 13;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_video);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // data is converted into the form the #URL_SNIP message type expects
            String mOriginalUrl = JsonParser.parseString(messageData.content).getAsJsonObject().get("mOriginalUrl").getAsString();
            // Content must be a JSON object with a string mOriginalUrl member. Only that URL
            // survives: the rest of the payload is discarded when the content is replaced.
            messageData.type = URL_SNIP.value();
            // The new content is the Gson serialization of a UrlSnipMessageData built from the URL
            // alone, the same form EXTERNAL_IMAGE produces for plain URLs.
            messageData.content = App.getGson().toJson(new UrlSnipMessageData(mOriginalUrl));
            return new UrlSnipMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new IllegalArgumentException();
        }
    },
    GIF_URL(new MessageProperties()) {
        @Override
        public final int value() {
            return 14;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_image);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // GIF rows are handled exactly as external images, so they become URL_SNIP messages as
            // well.
            return EXTERNAL_IMAGE.create(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            // This kind and the next two throw UnsupportedOperationException rather than
            // IllegalArgumentException when built from parts.
            throw new UnsupportedOperationException();
        }
    },
    EXTERNAL_IMAGE(new MessageProperties()) {
        @Override
        public final int value() {
            return 15;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_image);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // Content starting with '{' is taken as a JSON payload and routed through
            // VIDEOCONTENT, which needs mOriginalUrl. Any other content, for example a plain URL
            // string, is itself used as the URL to wrap.
            if (messageData.content.startsWith("{")) { // JSON payload
                return VIDEOCONTENT.create(messageData, imContact);
            }
            // As in VIDEOCONTENT, the type is switched to URL_SNIP and the content re-serialized
            // before the UrlSnipMessage is constructed.
            messageData.type = URL_SNIP.value();
            messageData.content = App.getGson().toJson(new UrlSnipMessageData(messageData.content));
            return new UrlSnipMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new UnsupportedOperationException();
        }
    },
    UNKNOWN_ROBUSTO_MESSAGE(new MessageProperties()) {
        @Override
        public final int value() {
            return 16;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return "";
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            // Stored rows of this kind are rebuilt as UnknownMessage and summarize as an empty
            // string.
            return new UnknownMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            throw new UnsupportedOperationException();
        }
    },
    PTT_AUDIO(new MessageProperties()) {
        @Override
        public final int value() {
            return 17;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_ptt_audio);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new PttAudioMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return PttAudioMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    CAMERA_PHOTO(new ImageProperties()) {
        @Override
        public int value() {
            return 18;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_image);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new MediaMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    CAMERA_VIDEO(new VideoProperties()) {
        @Override
        public int value() {
            return 19;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_video);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new MediaMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return MediaMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    URL_SNIP(new MessageProperties()) {
        @Override
        public int value() {
            return 20;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // The title of the loaded snippet document is preferred. It falls back to the original
            // URL when the message is not a UrlSnipMessage, when the info is not loaded yet, when
            // the document is null, or when its title is empty.
            if (message instanceof UrlSnipMessage) {
                UrlSnipMessage urlSnipMessage = (UrlSnipMessage) message;
                if (urlSnipMessage.content.isInfoLoaded()) {
                    UrlSnipResponse.Doc doc = urlSnipMessage.content.response.doc;
                    if (doc != null && !TextUtils.isEmpty(doc.title))
                        return doc.title;
                }
            }
            return message.getOriginalUrl();
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new UrlSnipMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return UrlSnipMessage.createFromParts(imContact, this, incoming, content, time, historyId);
        }
    },
    SNAP_STUB(new MessageProperties()) {
        @Override
        public int value() {
            return 21;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            // A snap stub summarizes with the empty-snap-container string, not with any content of
            // its own.
            return context.getString(R.string.snap_container_empty);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new SnapMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new SnapMessage(imContact, this, incoming, content, time, historyId);
        }
    },
    SNAP_IMAGE(new ImageProperties()) {
        @Override
        public int value() {
            return 22;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_image);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new SnapImageMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new SnapImageMessage(imContact, this, incoming, content, time, historyId);
        }
    },
    SNAP_VIDEO(new VideoProperties()) {
        @Override
        public int value() {
            return 23;
        }

        @Override
        public final CharSequence describe(Context context, IMMessage message) {
            return context.getString(R.string.message_type_video);
        }

        @Override
        public final IMMessage create(MessageData messageData, IMContact imContact) {
            return new SnapVideoMessage(messageData, imContact);
        }

        @Override
        protected IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId) {
            return new SnapVideoMessage(imContact, this, incoming, content, time, historyId);
        }
    };

    static final JsonParser PARSER = new JsonParser();

    /**
     * One properties object per constant, shared by every message of that kind; only the Image and
     * Video variants report true for anything.
     */
    public final MessageProperties properties;

    MessageType(MessageProperties properties) {
        this.properties = properties;
    }

    /**
     * The persistent code stored in MessageData.type and used by fromValue. Codes must be unique,
     * because the static table keeps only the last constant written to each slot.
     */
    public abstract int value();

    public abstract CharSequence describe(Context context, IMMessage message);

    public abstract IMMessage create(MessageData messageData, IMContact imContact);

    /**
     * Receives the direction and the history id from the public wrappers. Implementations may
     * ignore the history id or reject a direction.
     */
    protected abstract IMMessage createMessage(IMContact imContact, boolean incoming, String content, long time, long historyId);

    /**
     * Incoming path: builds with incoming=true and history id 0, then registers the message with
     * the message controller.
     */
    public final IMMessage sendMessage(IMContact imContact, String content, long time) {
        IMMessage message = createMessage(imContact, true, content, time, 0);
        // The message is registered with the controller before it is returned, so the caller holds
        // the same instance the controller tracks.
        AppComponents.messageController.addMessage(message);
        return message;
    }

    /**
     * Dispatches on direction. Outgoing messages are always given history id 0 by this helper.
     */
    public static IMMessage send(IMContact imContact, boolean incoming, long time, MessageType messageType, String content) {
        // Incoming messages also get history id 0, through the three-argument overload.
        return incoming
                ? messageType.sendMessage(imContact, content, time)
                : messageType.sendMessage(imContact, content, time, 0);
    }

    /**
     * Outgoing path with an explicit history id; the message is added to the controller before
     * being returned.
     */
    public final IMMessage sendMessage(IMContact imContact, String content, long time, long historyId) {
        IMMessage message = createMessage(imContact, false, content, time, historyId);
        AppComponents.messageController.addMessage(message);
        return message;
    }

    /**
     * Same as the incoming sendMessage but without adding the message to the controller.
     */
    public final IMMessage buildMessage(IMContact imContact, String content, long time) {
        return createMessage(imContact, true, content, time, 0);
    }

    /**
     * Outgoing construction with a caller-supplied history id, without registering the message
     * anywhere.
     */
    public final IMMessage buildMessage(IMContact imContact, String content, long time, long historyId) {
        return createMessage(imContact, false, content, time, historyId);
    }

    /**
     * Mirrors send without controller registration; outgoing messages again get history id 0.
     */
    public static IMMessage build(IMContact imContact, boolean incoming, long time, MessageType messageType, String content) {
        return incoming
                ? messageType.buildMessage(imContact, content, time)
                : messageType.buildMessage(imContact, content, time, 0);
    }

    public static MessageType fromValue(int value) {
        // The table covers codes -2 through 23. Codes -1, 0 and 3 have no constant, so fromValue
        // returns null for them; any code outside that range throws
        // ArrayIndexOutOfBoundsException.
        return index[value - minIndex];
    }

    /**
     * Starts at 0, so the offset is the smaller of 0 and the lowest code. This initializer must
     * stay above the static block, or it would run after the block and reset the value to 0.
     */
    private static int minIndex = 0;
    private static MessageType[] index;

    static {
        // Runs after every enum constant exists, so values() and each value() call are usable
        // here. The first pass finds the range of codes.
        int maxIndex = 0;
        for (MessageType type : values()) {
            int index = type.value();

            if (minIndex > index) {
                minIndex = index;
            }

            if (maxIndex < index) {
                maxIndex = index;
            }
        }

        // With codes from -2 to 23 this allocates 23 - (-2) + 1 = 26 slots.
        MessageType[] tmpIndex = new MessageType[maxIndex - minIndex + 1];
        for (MessageType type : values()) {
            int index = type.value();
            // Each constant lands at its code minus minIndex; for example TEXT (1) goes to slot 3.
            tmpIndex[index - minIndex] = type;
        }

        // The field is published only after the table is fully filled.
        index = tmpIndex;
    }

    /**
     * Default flags, all false, for kinds with no special media handling.
     */
    public static class MessageProperties {
        public boolean isImage() {
            return false;
        }

        public boolean isVideo() {
            return false;
        }

        public boolean isMedia() {
            return false;
        }
    }

    /**
     * Adds no overrides, so it answers the same as the base class; only PENDING uses it.
     */
    private static final class TextProperties extends MessageProperties {
    }

    /**
     * Used by SHARED_IMAGE, CAMERA_PHOTO and SNAP_IMAGE; images count as media.
     */
    private static final class ImageProperties extends MessageProperties {
        @Override
        public final boolean isImage() {
            return true;
        }

        @Override
        public final boolean isMedia() {
            return true;
        }
    }

    /**
     * Used by SHARED_VIDEO, CAMERA_VIDEO and SNAP_VIDEO; videos count as media but not as images.
     */
    private static final class VideoProperties extends MessageProperties {
        @Override
        public final boolean isVideo() {
            return true;
        }

        @Override
        public final boolean isMedia() {
            return true;
        }
    }
}
