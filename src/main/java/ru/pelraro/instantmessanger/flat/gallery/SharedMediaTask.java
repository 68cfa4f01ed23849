/*
 * Loads a contact's shared images, videos, camera and snap media and URL snippets from message
 * history on a background thread, then hands the filtered list to a subclass on the UI thread.
 * onExecuteBackground fills the shared messages list, and onSuccessUi later passes that same list
 * to onMessagesLoaded, so subclasses implement only that callback while the task framework drives
 * the order.
 */
package ru.pelraro.instantmessanger.flat.gallery;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.sharing.BaseMessage;
import ru.pelraro.instantmessanger.sharing.urlsnip.UrlSnipMessage;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.Task;

public abstract class SharedMediaTask extends Task {

    private final IMContact contact;
    private final List<BaseMessage> messages;
    private final boolean includeSent;
    private final int limit;

    /**
     * A null contact is only logged, not rejected, so construction still succeeds. The limit also
     * sets the list's initial capacity, so a negative limit makes the ArrayList constructor throw.
     */
    public SharedMediaTask(IMContact contact, int limit, boolean includeSent) {
        try {
            Preconditions.checkNotNull(contact);
        } catch (Exception e) {
            DebugUtils.logException(e);
        }
        this.contact = contact;
        this.limit = limit;
        messages = new ArrayList<BaseMessage>(limit);
        this.includeSent = includeSent;
    }

    /**
     * Passes a limit of 0 to the history query unchanged.
     */
    public SharedMediaTask(IMContact contact, boolean includeSent) {
        this(contact, 0, includeSent);
    }

    protected abstract void onMessagesLoaded(List<BaseMessage> messages);

    @Override
    protected void onExecuteBackground() {
        final List<IMMessage> baseMessages = AppComponents.messageHistory.queryMessages(contact, limit, includeSent, MessageType.SHARED_IMAGE, MessageType.SHARED_VIDEO, MessageType.CAMERA_PHOTO, MessageType.CAMERA_VIDEO, MessageType.SNAP_IMAGE, MessageType.SNAP_VIDEO, MessageType.URL_SNIP);

        // Clearing first keeps the list holding only this query's results, even if it already had
        // entries.
        messages.clear();
        for (IMMessage baseMessage : baseMessages) {
            // Only BaseMessage instances are kept, because both the result list and the callback
            // are typed to BaseMessage.
            if (!(baseMessage instanceof BaseMessage)) {
                continue;
            }

            // Url snippets are kept only when they point to an image or a gif
            if (baseMessage instanceof UrlSnipMessage) {
                final UrlSnipMessage urlSnipMessage = (UrlSnipMessage) baseMessage;
                final String contentType = urlSnipMessage.content.getContentType();

                // A snippet with a null content type, or any type other than "image" or "gif", is
                // skipped. For example, "video" hits default, and its continue moves the outer for
                // loop to the next message.
                if (contentType != null) {
                    switch (contentType) {
                        case "image":
                        case "gif":
                            break;
                        default:
                            continue;
                    }
                } else {
                    continue;
                }
            }

            messages.add((BaseMessage) baseMessage);
        }

    }

    /**
     * Final, so subclasses cannot change delivery. It passes the same list instance the background
     * step filled, not a copy.
     */
    @Override
    protected final void onSuccessUi() {
        onMessagesLoaded(messages);
    }
}
