/*
 * Opens the media viewer for the message bound to one thumbnail slot, passing along the tapped
 * ImageView and the sidebar's activity. Each media reload sets a new listener, so a slot opens the
 * message it currently shows.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;
import android.widget.ImageView;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;

final class ThumbnailClickListener implements View.OnClickListener {
    final ImageView thumbnailView;
    final IMMessage message;
    final ChatSidebar sidebar;

    ThumbnailClickListener(ChatSidebar sidebar, IMMessage message, ImageView thumbnailView) {
        this.sidebar = sidebar;
        this.message = message;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void onClick(View v) {
        AppComponents.mediaViewer.open(sidebar.activity, message, thumbnailView, false);
    }
}
