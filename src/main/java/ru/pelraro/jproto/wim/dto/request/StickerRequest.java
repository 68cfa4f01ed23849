/*
 * Sends a sticker id to one buddy through "im/sendSticker" with a request id. The three-argument
 * constructor sets offlineIM to true.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class StickerRequest extends ApiBasedRequest<MessageResponse> {
    /**
     * Static and non-final, so all instances share it.
     */
    private static boolean notifyDelivery = true;

    @ParamName("t")  //buddy's UIN
    private String buddyId;
    @ParamName("r") // request id
    private long requestId;
    private String stickerId;
    private boolean offlineIM;

    public StickerRequest(String buddyId, String stickerId, long reqId) {
        this(buddyId, stickerId, reqId, true);
    }

    public StickerRequest(String buddyId, String stickerId, long reqId, boolean offlineIM) {
        super("im/sendSticker");
        this.buddyId = buddyId;
        this.stickerId = stickerId;
        this.offlineIM = offlineIM;
        this.requestId = reqId;
    }

}
