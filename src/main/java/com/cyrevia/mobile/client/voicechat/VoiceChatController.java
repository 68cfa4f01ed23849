/*
 * Keeps one lazily made controller per process behind a synchronized getter; the context is not
 * used and the class holds no state.
 */
package com.cyrevia.mobile.client.voicechat;

import android.content.Context;

/**
 * Voice chats; one per process.
 */
public class VoiceChatController {
    private static VoiceChatController instance;

    public static synchronized VoiceChatController getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceChatController();
        }
        return instance;
    }
}
