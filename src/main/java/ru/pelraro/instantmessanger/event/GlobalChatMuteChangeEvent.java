package ru.pelraro.instantmessanger.event;

/**
 * Posted when muting of all chats has been switched.
 */
public final class GlobalChatMuteChangeEvent {
}
