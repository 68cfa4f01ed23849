/*
 * Event carrying the id of the contact whose chat's media file has finished downloading.
 */
package ru.pelraro.instantmessanger.event;

/**
 * Posted when a media file of a chat has been downloaded.
 */
public final class MediaDownloadedEvent {
    public final String contactId;

    public MediaDownloadedEvent(String contactId) {
        this.contactId = contactId;
    }
}
