package ru.pelraro.jproto.wim.dto.response;

/**
 * Ответ сервера на отправленное сообщение.
 */
public class MessageResponse extends WimResponse {
    private String msgId;
    private long ts;
    private long histMsgId;
    private long beforeHistMsgId;

    // в милисекундах с точностью 1 секунда
    public long getTimestamp() {
        // ts is in seconds; for example, 1500 becomes 1500000.
        return ts * 1000;
    }

    /**
     * ID сообщения в истории чата
     */
    public long getHistoryId() {
        return histMsgId;
    }

    /**
     * ID предыдущего сообщения в истории чата
     */
    public long getOlderMsgId() {
        return beforeHistMsgId;
    }
}
