/*
 * A link message whose content is kept as JSON. Built from MessageData, it parses data.content
 * into UrlSnipMessageData; built from parts, it wraps the bare URL. getContent serializes the
 * current data each time, so a response attached to content later is part of what is written out.
 */
package ru.pelraro.instantmessanger.sharing.urlsnip;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.sharing.BaseMessage;

/**
 * A message holding a link with a preview of what it points to.
 */
public class UrlSnipMessage extends BaseMessage {
    public UrlSnipMessageData content;

    public UrlSnipMessage(MessageData data, IMContact contact) {
        super(data, contact);
        // data.content is expected to be JSON of the shape getContent writes.
        content = App.getGson().fromJson(data.content, UrlSnipMessageData.class);
    }

    private UrlSnipMessage(IMContact contact, MessageType type, boolean incoming, String url, long time, long historyId) {
        super(contact, type, incoming, url, time, historyId);
        // No response is attached yet, so isInfoLoaded is false until one is set on content.
        content = new UrlSnipMessageData(url);
    }

    public static UrlSnipMessage createFromParts(IMContact contact, MessageType type, boolean incoming, String url, long time, long historyId) {
        return new UrlSnipMessage(contact, type, incoming, url, time, historyId);
    }

    @Override
    public String getContent() {
        return App.getGson().toJson(content);
    }

    @Override
    public String getOriginalUrl() {
        return content.url;
    }

    @Override
    public boolean isInfoLoaded() {
        return content.isInfoLoaded();
    }
}
