package ru.pelraro.util;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.Requests;
import ru.pelraro.instantmessanger.contacts.ContactStorage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.ContactDeletedEvent;
import ru.pelraro.instantmessanger.ui.base.DialogHost;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Listener for a contact-delete request. Each outcome switches to the UI thread and hides the
 * holder's progress indicator. Rejection and network error show different toasts. Success clears
 * the chat, sends a Delete_user stat tagged ignored or normal, and posts a ContactDeletedEvent.
 */
final class DeleteContactCallback implements Requests.Listener {

    final DialogHost holder;
    final IMContact contact;

    DeleteContactCallback(IMContact contact, DialogHost holder) {
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public void onRejected() {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.hideProgress();
                AndroidUtils.showToast(App.getInstance().topActivity, 2131230926, false);
            }
        });
    }

    @Override
    public void onSuccess() {
        // Read on the calling thread before the post. Only a contact that was deletable is flagged
        // deleted in itself and in the controller, and then saved to storage.
        final boolean wasDeletable = contact.isDeletable();
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppComponents.messageController.clearChat(contact);
                boolean isIgnored = contact.isIgnored();
                EventBuilder eb = new EventBuilder(StatEvent.Delete_user);
                eb.param("type", isIgnored?"ignored":"normal").send();

                if(wasDeletable) {
                    contact.setDeleted(true);
                    AppComponents.contactController.setDeleted(contact, true);
                    ContactStorage.saveContact(contact);
                }

                App.getEventBus().post(new ContactDeletedEvent(contact));
                holder.hideProgress();
            }
        });
    }

    @Override
    public void onNetworkError() {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.hideProgress();
                AndroidUtils.showToast(App.getInstance().topActivity, 2131230927, false);
            }
        });
    }
}
