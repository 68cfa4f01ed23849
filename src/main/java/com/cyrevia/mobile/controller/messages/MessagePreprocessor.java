/*
 * Gives outgoing messages a request id. MessageController.send calls it before storing, so the
 * row, the send request and the later match in storeMessages all share that id.
 */
package com.cyrevia.mobile.controller.messages;

import android.content.Context;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;

/**
 * Readies an outgoing message before it is sent.
 */
public class MessagePreprocessor {
    private static MessagePreprocessor instance;

    public static synchronized MessagePreprocessor getInstance(Context context) {
        if (instance == null) {
            instance = new MessagePreprocessor();
        }
        return instance;
    }

    /**
     * A message without a request id gets a new message cookie as its id.
     */
    public void process(IMMessage message) {
        // 0 counts as no id, and an id already set is kept.
        if (message.getReqId() == 0L) {
            message.setReqId(App.getInstance().getMessageCookie());
        }
    }
}
