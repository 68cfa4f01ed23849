/*
 * Fills a TextView with the message's description or text and gives it a bubble background whose
 * rounded corners follow the message's grouping.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.util.AndroidUtils;

/**
 * A row showing a message's text in a bubble.
 */
public class TextMessageView extends MessageView<IMMessage, TextMessageView.TextContent> {

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    protected TextContent createContentView() {
        return new TextContent(getContext());
    }

    /** The bubble: blue for outgoing, grey for incoming. */
    public static class TextContent extends TextView implements BindableContent<IMMessage> {
        public TextContent(Context context) {
            super(context);
            int padding = AndroidUtils.dpToPx(8);
            // 8 dp on every side between the bubble's edge and the text.
            setPadding(padding, padding, padding, padding);
        }

        @Override
        public void bind(IMMessage message) {
            setText(message.getDescriptionOrText(getContext()));
            // Incoming bubbles are light grey and outgoing ones light blue; corners are 12 dp
            // where MessageView.getCornerType allows them.
            int color = message.isIncoming() ? Color.rgb(236, 236, 236) : Color.rgb(207, 229, 255);
            setBackground(MessageDrawables.createBubble(color, AndroidUtils.dpToPx(12), MessageView.getCornerType(message)));
        }

        @Override
        public void recycle() {
        }
    }
}
