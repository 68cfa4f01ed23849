/*
 * Keeps a single open-panel value, so at most one of emoji, push-to-talk or image search is open
 * at a time, plus a separate attach-menu flag. Every change of the panel value runs panelListener
 * so the views can redraw; clearing the attach menu alone does not run it.
 */
package ru.pelraro.instantmessanger.flat.chat;

/**
 * Which panel below the chat input is open: emoji, push-to-talk or image search, or none.
 */
public class ChatStateController {
    private int panel = ChatAction.NONE;
    /** The attach menu is a popup over the chat. */
    public boolean attachMenuShown;
    /** Runs when the open panel may have changed, or null. */
    public Runnable panelListener;

    /** The panels. */
    public static final class ChatAction {
        public static final int NONE = 0;
        public static final int EMOJI = 1;
        public static final int PTT = 2;
        public static final int IMAGE_SEARCH = 3;

        private ChatAction() {
        }
    }

    /**
     * Showing a panel replaces whichever one was open. Hiding closes whatever is open, not just
     * chatAction: setPanelState(false, PTT) while EMOJI is open leaves NONE.
     */
    public void setPanelState(boolean shown, int chatAction) {
        panel = shown ? chatAction : ChatAction.NONE;
        onPanelChanged();
    }

    public boolean isEmojiShown() {
        return panel == ChatAction.EMOJI;
    }

    public boolean isPttShown() {
        return panel == ChatAction.PTT;
    }

    public boolean isImageSearchShown() {
        return panel == ChatAction.IMAGE_SEARCH;
    }

    public void dismissPopups() {
        attachMenuShown = false;
    }

    /**
     * Clears the attach-menu flag too, and the listener runs even when nothing was open.
     */
    public void closeAll() {
        dismissPopups();
        panel = ChatAction.NONE;
        onPanelChanged();
    }

    private void onPanelChanged() {
        if (panelListener != null) {
            panelListener.run();
        }
    }
}
