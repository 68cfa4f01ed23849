/*
 * Group-chat event payload filled from JSON: the sender, the members, the chat name, the event
 * method, a request id and a status code that defaults to 200.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.collections.CollectionUtils;
import ru.pelraro.toolkit.collections.Predicate;

public class ChatEventData {
    public static final int STATUS_OK = 200;

    private String sender;
    private String members;
    private String senderName;
    private String chat_name;
    @Deprecated
    private String Chat_name;
    private ChatEventType method;
    private String sendReqId;
    private String sendReqIdStr;
    /**
     * Stays 200 unless the JSON supplies sip_code.
     */
    private int sip_code = STATUS_OK;
    private String sip_error_text;

    /**
     * members arrives as one ';'-separated string. For example, "a;;b;" splits to [a, "", b], and
     * the filter keeps [a, b]. A null string gives an empty list.
     */
    public List<String> getMembers() {
        if (members == null) return Collections.emptyList();
        // skip empty items
        return CollectionUtils.of(members.split(";"))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean invoke(String s) {
                        return s.length() != 0;
                    }
                })
                .toList();
    }

    public String getChatName() {
        return chat_name;
    }

    public ChatEventType getMethod() {
        return method;
    }

    /**
     * Prefers the string id. If sendReqIdStr is empty, it falls back to sendReqId and rewrites "0"
     * to "" in the field, so later calls also see an empty id.
     */
    public String getRequestId() {
        if (Util.isEmpty(sendReqIdStr)) {
            if (Util.areEqual(sendReqId, "0")) {
                sendReqId = "";
            }
            return sendReqId;
        }
        return sendReqIdStr;
    }

    public String getSender() {
        return sender;
    }

    public int getSipCode() {
        return sip_code;
    }

}
