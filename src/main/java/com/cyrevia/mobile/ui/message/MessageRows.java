/*
 * Maps a message to one of three row kinds and builds a row of that kind with its helpers and
 * dimensions. getKind and create share the TEXT, STICKER and MEDIA constants, and KIND_COUNT is
 * how many there are.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;

import com.cyrevia.mobile.controller.common.CommonController;
import com.cyrevia.mobile.ui.contact.ContactBinder;
import com.cyrevia.mobile.utils.TextColorProvider;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.flat.main.MessageAnimations;
import ru.pelraro.util.AndroidUtils;

/**
 * The chat's rows: one MessageView class per kind of message, set up as the chat shows them.
 */
public final class MessageRows {
    public static final int TEXT = 0, STICKER = 1, MEDIA = 2;
    public static final int KIND_COUNT = 3;

    private MessageRows() {
    }

    public static int getKind(IMMessage message) {
        // Stickers are tested first, so a sticker is STICKER whatever isMedia reports for its
        // type.
        if (message.getContentType() == MessageType.STICKER) {
            return STICKER;
        }
        return message.getContentType().properties.isMedia() ? MEDIA : TEXT;
    }

    /** A row of the kind; customBackground tells whether the chat has a background of its own. */
    public static MessageView<IMMessage, ?> create(Context context, int kind, boolean customBackground) {
        // Any kind other than STICKER or MEDIA, including a number outside the constants, gets a
        // text row.
        MessageView<IMMessage, ?> row = kind == STICKER ? new StickerMessageView(context)
                : kind == MEDIA ? new MediaMessageView(context) : new TextMessageView(context);
        // Each row gets its own ViewPool, MessageAnimations and ContactBinder, while the
        // controller comes from CommonController.getInstance.
        row.controller = CommonController.getInstance(context);
        row.viewPool = new ViewPool();
        row.animations = new MessageAnimations();
        row.contactBinder = new ContactBinder();
        row.textColorProvider = new TextColorProvider(customBackground);
        row.sameSenderSpacing = AndroidUtils.dpToPx(2);
        row.groupSpacing = AndroidUtils.dpToPx(8);
        row.avatarIndent = AndroidUtils.dpToPx(44);
        row.groupedContentWidth = AndroidUtils.dpToPx(240);
        row.minContentHeight = AndroidUtils.dpToPx(32);
        // Every field is assigned before the two init calls.
        row.initContentView();
        row.initImageLoader();
        return row;
    }
}
