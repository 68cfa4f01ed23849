/*
 * Contact actions for the chat UI: deleting contacts with or without a confirmation dialog,
 * starting voice and video calls, sending text, shares and stickers, and opening received files.
 * Most send paths run the same steps: create messages through the contact's profile, run each
 * through MessagePreprocessor, hand it to the message controller, record it with MessageTracker,
 * then play the outgoing sound. Ignored contacts get a toast on every send path, but the send
 * still goes ahead. Several entry points call TaskExecutor.assertMainThread, so they must be
 * called on the UI thread. Contacts are cast to ICQContact or ChatMemberSource in places, so
 * callers must pass those concrete types.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevia.mobile.client.conference.ConferenceFragment;
import com.cyrevia.mobile.controller.ChatController;
import com.cyrevia.mobile.controller.messages.MessagePreprocessor;
import com.cyrevia.mobile.controller.messages.MessageTracker;
import com.cyrevia.mobile.controller.notification.DoNotDisturb;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.Counters;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.contacts.ChatMemberSource;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.event.ContactDeletedEvent;
import ru.pelraro.instantmessanger.flat.chat.ChatFragment;
import ru.pelraro.instantmessanger.fragment.ChatActivityHolder;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.icq.StatusFormatter;
import ru.pelraro.instantmessanger.icq.StatusType;
import ru.pelraro.instantmessanger.sharing.FileUrls;
import ru.pelraro.instantmessanger.sharing.MediaMessage;
import ru.pelraro.instantmessanger.sharing.SharedFileMessage;
import ru.pelraro.instantmessanger.sharing.SharingContext;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.ui.base.DialogHost;
import ru.pelraro.sound.SoundType;
import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.statistics.StatValue;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.dialog.DeleteContactDialog;
import ru.pelraro.util.mime.MimeTypes;
import ru.pelraro.util.ui.AppDialog;
import ru.pelraro.voip.VoipCall;
import ru.pelraro.voip.VoipUi;

public final class ContactPermissions {

    /**
     * Takes the ignored flag before removal and passes its negation to the profile. On success,
     * only a contact that was not ignored gets a ContactDeletedEvent and has its suggestions
     * cleared. On failure a toast is shown and false is returned.
     */
    public static boolean removeContact(Context context, IMContact contact) {
        TaskExecutor.assertMainThread();

        ICQContact icqContact = (ICQContact) contact;
        boolean wasVisible = !icqContact.isIgnored();
        ICQProfile profile = contact.getProfile();
        if (profile.removeContact(icqContact, !icqContact.isIgnored())) {
            if (wasVisible) {
                App.getEventBus().post(new ContactDeletedEvent(icqContact));
                AppComponents.database.suggestions.clear(contact.getContactId());
            }
            return true;
        }

        AndroidUtils.showToast(context, 2131230917, false);
        return false;
    }

    /**
     * Data for sendShare. filePath builds the URL that is sent; text, if not empty, goes after it
     * on a new line; the other fields are copied onto each SharedFileMessage that is created.
     */
    public static final class ShareParams {
        public IMContact contact;
        public String filePath;
        public String fileUrl;
        public String fileKey;
        public long snapId;
        public long sizeBytes;
        public long fileId;
        public String text;
        public long durationMs;
    }

    /**
     * Clears the ready flag, nulls the cached app settings under the app state's dataLock, and
     * clears the suggests-created counter.
     */
    public static void resetSuggestedContacts() {
        App.getPrefs().setSuggestsReady(false);
        PopupRequests appState = App.getAppState();
        synchronized(appState.dataLock) {
            appState.appSettings = null;
        }
        Counters.clearCounter(Counters.Usage.CALL_SUGGESTS_CREATED);
        Logger.debug("Suggested contacts pool was reset");
    }

    /**
     * When the connection state does not allow network actions, only a toast is shown and
     * onConnect is not passed on. Otherwise onConnect goes to the profile's addContact.
     */
    public static void runWhenNetworkEnabled(ChatActivity activity, IMContact contact, Runnable onConnect) {
        ICQProfile p = contact.getProfile();
        if(!p.getConnectionState().enableNetworkActions) {
            AndroidUtils.showToast(activity, 2131231226, false);
            return;
        }

        p.addContact(contact, onConnect);
    }

    /**
     * Records a message as sent. storeMessage records it as queued instead.
     */
    private static void storeOutgoing(IMMessage message) {
        MessageTracker.getInstance(App.getInstance()).trackSent(message);
    }

    /**
     * The contact is marked active before the send. The outgoing sound plays right after the
     * hand-off, not when the callback fires.
     */
    public static void sendMessage(IMMessage message, Callback<IMMessage> callback) {
        AppComponents.contactController.setActive(message.getContact(), true);
        AppComponents.messageController.send(message, callback);

        App.getSoundPlayer().play(SoundType.OUTGOING);
    }

    public static boolean shouldSuppressNotifications(IMContact contact) {
        return contact.isMuted() || DoNotDisturb.isActive();
    }

    public static void confirmDelete(final Activity activity, final IMContact contact) {
        showConfirmDialog(activity, contact, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeContact(activity, contact);
            }
        });
    }

    /**
     * The chat is cleared first in every case. An ignored contact only gets the deleted event and
     * is not removed from the profile. Any other contact gets the event only if the profile
     * removal succeeds, and there is no toast on failure, unlike removeContact.
     */
    public static void deleteContact(IMContact contact) {
        TaskExecutor.assertMainThread();
        AppComponents.messageController.clearChat(contact);

        ICQContact legacy = (ICQContact) contact;

        if (contact.isIgnored()) {
            App.getEventBus().post(new ContactDeletedEvent(legacy));
        } else {
            ICQProfile p = contact.getProfile();
            if (p.removeContact(legacy, !legacy.isIgnored()))
                App.getEventBus().post(new ContactDeletedEvent(legacy));
        }
    }

    public static void confirmAndDelete(Context context, final IMContact contact, DeleteContactDialog.DismissHandler dismissHandler) {
        DeleteContactDialog.create(contact, dismissHandler).show(context, new DeleteContactDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteContact(contact);
            }
        });
    }

    /**
     * A conference contact is allowed only when it is a member; it must implement ChatMemberSource
     * or the cast throws.
     */
    public static boolean checkContactAllowed(IMContact contact, Context context) {
        if(contact.isConference() && !((ChatMemberSource)contact).isMember()) {
            AndroidUtils.showToast(context, 2131230914, false);
            return false;
        }

        return true;
    }

    /**
     * Null-safe wrapper that drops startCall's result.
     */
    public static void callContact(Context context, IMContact contact, boolean video, StatValue.CallSource source) {
        if(context != null && contact != null)
            startCall(context, contact, video, source);
    }

    public static boolean startCall(Context context, IMContact contact, boolean video, StatValue.CallSource source) {
        TaskExecutor.assertMainThread();

        if(!contact.getContactId().equalsIgnoreCase("@maskarad")) {
            VoipCall call = App.getVoip().getCall();
            if(call != null && call.wasConnected()) {
                if(contact.equals(call.getPeers().get(0))) {
                    VoipUi.openCall();
                    return true;
                }

                AndroidUtils.showToast(context, 2131231447, false);
                return false;
            } else if(AndroidUtils.isOnline(contact.getProfile())) {
                if(contact.isIgnored()) {
                    AndroidUtils.showToast(context, 2131231417, true);
                    return false;
                } else if(!App.getPhoneStateReceiver().isIdle()) {
                    AndroidUtils.showToast(context, 2131231433, true);
                    return false;
                } else if(contact.getContactId().equalsIgnoreCase(contact.getProfile().getUid())) {
                    new EventBuilder(StatEvent.Call_myself).send();
                    AndroidUtils.showToast(context, 2131231445, true);
                    return false;
                }
            } else {
                Toast.makeText(context, 2131230850, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return App.getVoip().startCall(context, contact, video, source);
    }

    public static boolean startMaskaradCall(Context context) {
        // Any existing call object blocks this, even one that has not connected yet.
        if(App.getVoip().getCall() != null) {
            return false;
        } else {
            try {
                // Builds a separate profile with the current uid and a fixed password to own the
                // "@maskarad" contact. Any exception during building or starting yields false.
                ICQProfile.Builder builder = ICQProfile.newBuilder(AppComponents.profileController.getCurrentProfile().getUid());
                builder.password = "NO_PASS";
                return startCall(context, new ICQContact(builder.build(), "@maskarad"), true, StatValue.CallSource.Gallery);
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static void storeMessage(IMMessage message) {
        MessageTracker.getInstance(App.getInstance()).trackQueued(message);
    }

    /**
     * The context must be a FragmentActivity. The builder's args bundle carries only the
     * conference id and is set on a new fragment, which is then shown through the chat controller.
     */
    public static void openConference(ChatMemberSource contact, Context context) {
        ChatController chatController = AppComponents.chatController;
        FragmentActivity activity = (FragmentActivity) context;
        ConferenceFragment.Builder builder = ConferenceFragment.builder();
        String contactId = contact.getContactId();
        Bundle args = builder.args;
        args.putString("conferenceId", contactId);
        ConferenceFragment fragment = new ConferenceFragment();
        fragment.setArguments(builder.args);
        chatController.showFragment(activity, fragment, true, true);
    }

    /**
     * Returns false when canSendText refuses. A debug command counts as success. Otherwise the
     * text is trimmed and sent; sendTextMessages' own result is ignored here.
     */
    public static boolean sendTextToContact(IMContact contact, String text, SharingContext sharingContext) {
        if(!canSendText(contact.getProfile(), text))
            return false;

        // a debug command is consumed here and not sent
        if(DebugUtils.handleDebugCommand(contact, text, sharingContext))
            return true;

        sendTextMessages(contact, text.trim());
        return true;
    }

    /**
     * Long text is split by ICQProfile.splitMessage, and each part becomes its own message list.
     * If any part yields no messages, false is returned at once: earlier parts are already sent
     * and no sound plays. Only the first message of each part is recorded as sent, and the sound
     * plays once after all parts.
     */
    public static boolean sendTextMessages(IMContact contact, String text) {
        if(contact.isIgnored()) {
            Activity topActivity = App.getInstance().topActivity;
            Context context = topActivity;
            if(topActivity == null) {
                context = App.getInstance();
            }

            AndroidUtils.showToast(context, 2131231417, true);
        }
        String[] parts = ICQProfile.splitMessage(text);
        int count = parts.length;

        for(int i = 0; i < count; ++i) {
            String split = parts[i];
            List messageList = contact.getProfile().createMessages(contact, split);
            if(messageList.isEmpty()) {
                return false;
            }

            AppComponents.contactController.setActive(contact, true);
            Iterator iterator = messageList.iterator();

            while(iterator.hasNext()) {
                IMMessage message = (IMMessage)iterator.next();
                MessagePreprocessor.getInstance(App.getInstance()).process(message);
                AppComponents.messageController.send(message, null);
            }

            storeOutgoing((IMMessage) messageList.get(0));
        }

        App.getSoundPlayer().play(SoundType.OUTGOING);

        return true;
    }

    /**
     * Empty or null text is refused. If pending actions are disabled, the profile is set Online
     * and the state is checked once more, so a profile that cannot switch synchronously still
     * refuses.
     */
    private static boolean canSendText(ICQProfile profile, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if(!profile.getConnectionState().enablePendingActions) {
            profile.setStatus(StatusType.Online);
            if(!profile.getConnectionState().enablePendingActions) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike sendTextMessages, the whole share is a single createMessages call. Example: filePath
     * "a/b" with text "hi" sends the built URL, a newline, then "hi". Only the first created
     * message is recorded as sent.
     */
    public static boolean sendShare(final ShareParams shareData) {
        if (shareData.contact.isIgnored()) {
            Activity topActivity = App.getInstance().topActivity;
            Context context = topActivity;
            if (topActivity == null) {
                context = App.getInstance();
            }
            AndroidUtils.showToast(context, 2131231417, true);
        }

        String url = FileUrls.Style.IcqFileMailRuStyleSsl.buildUrl(shareData.filePath);
        if (!TextUtils.isEmpty(shareData.text)) {
            url += '\n' + shareData.text;
        }
        List messageList = shareData.contact.getProfile().createMessages(shareData.contact, url);
        if (messageList.isEmpty()) {
            return false;
        }

        // Only SharedFileMessage instances get the file metadata; other messages in the list are
        // sent unchanged.
        for (IMMessage msg : (List<IMMessage>) messageList) {
            if (msg instanceof SharedFileMessage) {
                SharedFileMessage sharedFileMessage = (SharedFileMessage) msg;
                sharedFileMessage.setFileUrl(shareData.fileUrl);
                sharedFileMessage.setFileKey(shareData.fileKey);
                sharedFileMessage.setSnapId(shareData.snapId);
                sharedFileMessage.setSize(shareData.sizeBytes);
                sharedFileMessage.setFileId(shareData.fileId);
                sharedFileMessage.setDuration(shareData.durationMs);
            }
            MessagePreprocessor.getInstance(App.getInstance()).process(msg);
            AppComponents.messageController.send(msg, null);
        }

        storeOutgoing((IMMessage) messageList.get(0));

        App.getSoundPlayer().play(SoundType.OUTGOING);

        return true;
    }

    /**
     * The created message is returned even when it is null; in that case onDone still runs and
     * nothing is sent.
     */
    public static IMMessage sendSticker(IMContact contact, String path, Runnable onDone) {
        IMMessage message = ICQProfile.createMessage(contact, MessageType.STICKER, path);
        sendMessageAndRun(message, onDone);
        return message;
    }

    /**
     * The message content goes through the same empty and connection checks as typed text.
     */
    public static boolean sendMessageChecked(IMMessage message, Runnable onDone) {
        ICQProfile profile = message.getContact().getProfile();
        if (!canSendText(profile, message.getContent())) {
            return false;
        }
        sendMessageAndRun(message, onDone);
        return true;
    }

    /**
     * For a non-null message it is recorded as queued before sending. onDone runs from the send
     * callback whatever result is passed in.
     */
    private static void sendMessageAndRun(final IMMessage message, final Runnable onDone) {
        if(message == null) {
            if(onDone != null) {
                onDone.run();
            }

        } else {
            if(message.getContact().isIgnored()) {
                Activity topActivity = App.getInstance().topActivity;
                Context context = topActivity;
                if(topActivity == null) {
                    context = App.getInstance();
                }

                AndroidUtils.showToast(context, 2131231417, true);
            }

            storeMessage(message);
            sendMessage(message, new Callback() {
                @Override
                public void onResult(Object result) {
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            });
        }
    }

    /**
     * The fragment must also be a ChatActivityHolder. Nothing happens when it has no chat
     * activity. The task that refreshes the fragment is passed as the Runnable to
     * runWhenNetworkEnabled.
     */
    public static void sendWithRefresh(final ChatFragment chatFragment, IMContact contact) {
        final ChatActivity chatActivity = ((ChatActivityHolder) chatFragment).chatActivity;
        if (chatActivity != null)
            ContactPermissions.runWhenNetworkEnabled(chatActivity, contact, new TaskExecutor.Task() {
                @Override
                public void runTask() {
                    chatFragment.update();
                }
            });
    }

    /**
     * A file with no local path gives a toast. The MIME type comes from the file name for .apk
     * files and from stored metadata otherwise. Example: "doc.pdf" stored as
     * "application/octet-stream" falls back to the type from its name. If no app can view the
     * file, a toast is shown.
     */
    public static void openSharedFile(MediaMessage message) {
        String filePath = message.meta.localPath;
        if (TextUtils.isEmpty(filePath)) {
            AndroidUtils.showToast(App.getInstance(), 2131230992, false);
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        String mediaType = null;
        if (filePath.endsWith(".apk")) {
            mediaType = MimeTypes.getMimeTypeFromFileName(filePath);
        } else {
            mediaType = message.meta.mimeType;
        }
        if (TextUtils.isEmpty(mediaType) || TextUtils.equals(mediaType, "application/octet-stream")) {
            String newType = MimeTypes.getMimeTypeFromFileName(filePath);
            if (!TextUtils.equals(mediaType, newType)) {
                mediaType = newType;
            }
        }
        view.setDataAndType(Uri.fromFile(new File(filePath)), mediaType);
        try {
            App.getInstance().startActivity(view);
        } catch (ActivityNotFoundException e) {
            AndroidUtils.showToast(App.getInstance(), 2131230989, false);
        }
    }

    /**
     * A temporary contact can be deleted only when the profile holds a non-temporary contact for
     * its own uid; otherwise a toast is shown and nothing is sent. The progress indicator shown
     * here is hidden by DeleteContactCallback.
     */
    public static void showDeleteContactDialog(final DialogHost holder, final IMContact contact) {
        holder.showDialog(new AppDialog.Builder(holder.getHostActivity()).setMessage((contact.isConference()) ? 2131230858 : 2131230919).setNegativeButton(2131231144, null).setPositiveButton(2131231468, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ICQProfile icq = contact.getProfile();
                if (contact.isTemporary()) {
                    IMContact icqUser = icq.findContact(icq.getUid());
                    if (icqUser == null || icqUser.isTemporary()) {
                        AndroidUtils.showToast(App.getInstance().topActivity, 2131230926, false);
                        return;
                    }
                }
                holder.showProgress();
                ICQProfile.deleteContact(contact, new DeleteContactCallback(contact, holder));
            }
        }).create());
    }

    /**
     * The count is passed both as the plural selector and as the format argument.
     */
    public static String getQuantityLabel(int count) {
        return App.getInstance().getResources().getQuantityString(2131755013, count, new Object[] { count });
    }

    public static void showConfirmDialog(Activity activity, IMContact contact, DialogInterface.OnClickListener confirm) {
        new AppDialog.Builder(activity).setMessage((contact.isConference()) ? 2131231058 : 2131231057).setNegativeButton(2131231144, null).setPositiveButton(2131231468, confirm).show();
    }

    /**
     * Sizes come from the text size. Example: 18px text gives an icon of 23 (18 × 1.3 = 23.4,
     * truncated) and an indent of 3 (18 / 6). Last-seen text always wins. The icon is added only
     * when there is a status message or largeIcon is set; otherwise the plain status text is
     * returned.
     */
    public static CharSequence buildStatusText(IMContact contact, TextView text, boolean largeIcon) {
        float textSize = text.getTextSize();
        int iconSize = (int) (textSize * 1.3);
        int indent = (int) (textSize / 6.0f);
        if (contact.hasLastSeen()) {
            return contact.getLastSeenText();
        }
        String status = contact.getStatusText();
        if (!contact.hasLastSeen() && (contact.hasStatusMessage() || (largeIcon))) {
            return StatusFormatter.withIcon(iconSize, indent, indent, status, StatusFormatter.getIcon(contact.getStatusIconRes(), largeIcon));
        }
        return status;
    }
}
