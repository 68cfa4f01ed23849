/*
 * Carries text to send, along with whether another app supplied it.
 */
package com.cyrevia.mobile.ui.send.data;

/**
 * Text to send; shared marks text that another app handed over.
 */
public class TextSendData extends SendData {
    public final String text;
    public final boolean shared;

    public TextSendData(String text, boolean shared) {
        this.text = text;
        this.shared = shared;
    }
}
