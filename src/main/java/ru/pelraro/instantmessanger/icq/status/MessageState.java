/*
 * An immutable choice of one extended status slot, given as its index into MessageHistory's texts.
 */
package ru.pelraro.instantmessanger.icq.status;

/**
 * The extended status slot the profile has chosen.
 */
public final class MessageState {
    public final int messageIndex;

    public MessageState(int messageIndex) {
        this.messageIndex = messageIndex;
    }
}
