/*
 * Provides the text input for a popup chat window, where voice recording is turned off and input
 * is blocked until the host has a contact. Pressing send with empty or whitespace-only text opens
 * the full chat with a gallery flag, logs an attach event and closes the popup activity. Non-empty
 * text goes to the popup send service and clears the field. Starting to type logs an analytics
 * event.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyrevia.mobile.controller.ChatController;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.Statistics;

public final class TextChatInputPanel extends MessageInputBase {

    public TextChatInputPanel() {
        this.imeFlagsApplied = true;
    }

    @Override
    protected final boolean isPttAvailable() {
        return false;
    }

    @Override
    protected final boolean isInputBlocked() {
        // Input stays blocked while the host has no contact.
        return this.host.getContact() == null;
    }

    @Override
    protected final void sendMessage() {
        // The text is trimmed, so whitespace-only input also takes the attach path instead of
        // being sent.
        if (TextUtils.isEmpty(getText().trim())) {
            App.getAppState().updateProfile(this.host.getProfile(), true);
            Bundle bundle = new Bundle(1);
            setKeyboardVisible(false);
            bundle.putBoolean("open_gallery", true);
            IMContact contact = this.host.getContact();
            if (contact != null) {
                // Without a contact no chat is opened, but the events are still logged and the
                // popup still finishes.
                ChatController.openChat(host.getContext(), contact, bundle);
            }
            Statistics.AnalyticsBase.trackEventNoValue("Chat", "Popup", "Send attach");
            new EventBuilder(StatEvent.Chat_Popup_Answer).param("Type", Statistics.Popup.PopupAnswerType.attach.name()).send();
            this.host.getHostActivity().finish();
            return;
        }
        super.sendMessage();
    }

    @Override
    protected final void onTypingStarted() {
        super.onTypingStarted();
        Statistics.AnalyticsBase.trackEventNoValue("Chat", "Popup", "Type answer");
        new EventBuilder(StatEvent.Chat_Popup_Show).param("Type", Statistics.Popup.PopupAction.answer.name()).send();
    }

    @Override
    protected final boolean sendText(String text) {
        // Empty text returns false, so nothing is sent and the field is kept as it is.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        PopupSendMessageService.sendTextPopup(this.host, text);
        // The field is cleared only after the text has been passed to the send service.
        clearText();
        return true;
    }
}
