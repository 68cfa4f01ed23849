package ru.pelraro.instantmessanger.flat.chat;

import ru.pelraro.instantmessanger.fragment.ChatActivityHolder;

/**
 * The chat screen of one contact; its content comes with the chat screen itself.
 */
public class ChatFragment extends ChatActivityHolder {
    /** Reloads the chat after its contact changed; nothing is shown yet. */
    public void update() {
    }
}
