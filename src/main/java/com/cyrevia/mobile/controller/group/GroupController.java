package com.cyrevia.mobile.controller.group;

import android.content.Context;

/**
 * Group chats; one per process.
 */
public class GroupController {
    private static GroupController instance;

    public static synchronized GroupController getInstance(Context context) {
        if (instance == null) {
            instance = new GroupController();
        }
        return instance;
    }
}
