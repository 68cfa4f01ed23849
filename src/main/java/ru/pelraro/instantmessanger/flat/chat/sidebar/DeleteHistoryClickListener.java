/*
 * Shows a dialog asking to clear the chat's history. Its positive button hands off to
 * ChatFragment.ClearHistoryListener, and its negative button has no listener. Both statistics
 * events are recorded on every click, when the dialog opens, whether or not the user confirms.
 */
package ru.pelraro.instantmessanger.flat.chat.sidebar;

import android.view.View;

import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.ui.AppDialog;

final class DeleteHistoryClickListener implements View.OnClickListener {
    final ChatSidebar sidebar;

    DeleteHistoryClickListener(ChatSidebar sidebar) {
        super();
        this.sidebar = sidebar;
    }

    public void onClick(View v) {
        final ChatFragment chatFragment = this.sidebar.chatFragment;
        new AppDialog.Builder(chatFragment.getActivity()).setMessage(2131230860).setNegativeButton(2131231144, null).setPositiveButton(2131231468, new ChatFragment.ClearHistoryListener(chatFragment)).show();
        Statistics.AnalyticsBase.trackEventNoValue("Chat", "Hits", "Menu delete history");
        new EventBuilder(StatEvent.Chat_Menu_Delete_History).send();
    }
}
