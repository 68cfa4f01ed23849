package ru.pelraro.instantmessanger;

/**
 * A sticker's pack and id, written in message content as "ext:pack:sticker:id".
 */
public class StickerDescription {
    public final int packId;
    public final int stickerId;

    public StickerDescription(int packId, int stickerId) {
        this.packId = packId;
        this.stickerId = stickerId;
    }

    /**
     * Null when the message is no sticker or its content does not name one.
     */
    public static StickerDescription fromMessage(IMMessage message) {
        if (message.getContentType() != MessageType.STICKER) {
            return null;
        }
        return fromContent(message.getContent());
    }

    /**
     * Null when the text is not in the sticker form.
     */
    public static StickerDescription fromContent(String content) {
        String[] parts = content.split(":");
        if (parts.length != 4 || !"ext".equals(parts[0]) || !"sticker".equals(parts[2])) {
            return null;
        }
        try {
            return new StickerDescription(Integer.parseInt(parts[1]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getContent() {
        return "ext:" + packId + ":sticker:" + stickerId;
    }
}
