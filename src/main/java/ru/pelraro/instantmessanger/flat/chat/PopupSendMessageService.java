/*
 * Sends text or stickers entered in a popup from a background IntentService, so that each send
 * runs off the UI thread and intents are handled one after another. The static senders build
 * intents that carry the contact, a request id and the content. onHandleIntent waits for popup
 * data to load, then resolves the current profile and the contact. It then either sends the
 * content or stores it in history as failed when the profile is offline or sending is refused.
 * Every path blocks on a CountDownLatch until the async callback fires or 61 seconds pass, so the
 * next intent starts only after this one settles.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.PopupRequests;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public class PopupSendMessageService extends IntentService {

    public PopupSendMessageService() {
        super("PopupSendMessageService");
        // With redelivery on, an intent whose onHandleIntent did not finish before the process
        // died is delivered again, with the same extras and request id.
        setIntentRedelivery(true);
    }

    /**
     * Blocks the worker thread for up to 61000 ms. A timeout is reported only for messages whose
     * id is above zero. An interruption is logged, and the method returns either way, so callers
     * always go on.
     */
    private static void waitForCompletion(CountDownLatch latch, IMMessage message) {
        try {
            if (!latch.await(61000L, TimeUnit.MILLISECONDS) && message.getId() > 0) {
                DebugUtils.logException(new RuntimeException("Exited from CountDownLatch before task finishes"));
            }
        } catch (InterruptedException e) {
            Logger.warn("PopupSendMessageService: CountDownLatch interrupted");
            DebugUtils.logException(e);
        }
    }

    /**
     * Each piece from splitMessage becomes its own intent with its own request id. For example,
     * text split into three pieces queues three intents, each handled separately.
     */
    public static void sendTextPopup(final ChatHost chatHost, final String message) {
        String[] splits = ICQProfile.splitMessage(message);
        for (String split : splits) {
            Context context = chatHost.getContext();
            Intent intent = createServiceIntent(context, chatHost.getContact());
            intent.putExtra("chat_message", split);
            context.startService(intent);
        }
    }

    /**
     * Stickers are never split, so a single intent carries only the sticker content string.
     */
    public static void sendStickerPopup(ChatHost chatHost, StickerDescription stickerDescription) {
        Context context = chatHost.getContext();
        Intent intent = createServiceIntent(context, chatHost.getContact());
        intent.putExtra("chat_sticker_content", stickerDescription.getContent());
        context.startService(intent);
    }

    /**
     * The status is set to FAILED before saving so that history records the message as
     * undelivered. The latch keeps the worker from moving to the next intent until the save
     * callback runs or the wait times out.
     */
    private void saveUndelivered(IMMessage message) {
        message.setDeliveryStatus(DeliveryStatus.FAILED);
        final CountDownLatch latch = new CountDownLatch(1);
        AppComponents.messageHistory.save(message, new Callback() {
            @Override
            public void onComplete(Object element) {
                Logger.warn("PopupSendMessageService: message was saved to history");
                latch.countDown();
            }
        });
        waitForCompletion(latch, message);
    }

    private static Intent createServiceIntent(Context context, IMContact contact) {
        Intent intent = new Intent(context, PopupSendMessageService.class);
        PopupRequests.putContact(intent, contact);
        // The request id is fixed when the intent is built, so a redelivered intent keeps the same
        // id.
        intent.putExtra("popup_req_id", PopupRequests.generateReqId());
        return intent;
    }

    private static boolean isProfileOffline(ICQProfile profile) {
        // A profile counts as offline even while connected if the manual offline preference is
        // set.
        return !profile.isOnline() || App.getPrefs().getBoolean("manual_offline_flag", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Logger.warn("PopupSendMessageService: intent is null");
            return;
        }
        Logger.warn("PopupSendMessageService: loading data");
        try {
            // An interrupted wait is only logged, and the handler still goes on to use whatever
            // data is present.
            PopupRequests.waitForDataLoaded();
        } catch (InterruptedException e) {
            Logger.warn("PopupSendMessageService: InterruptedException");
            DebugUtils.logException(e);
        }

        final ICQProfile profile = AppComponents.profileController.getCurrentProfile();
        if (profile == null) {
            Logger.warn("PopupSendMessageService: profile is null");
            return;
        }

        final String contactId = intent.getStringExtra("contact_id");
        if (TextUtils.isEmpty(contactId)) {
            Logger.warn("PopupSendMessageService: intent data EXTRA_CONTACT_ID is empty");
            return;
        }

        final IMContact contact = profile.findOrCreateContact(contactId, null, true);

        Logger.warn("PopupSendMessageService: handling intent");

        if (intent.hasExtra("chat_message")) {
            final String content = intent.getStringExtra("chat_message");
            // A fresh id is generated only when the intent lacks the extra.
            long reqId = intent.getLongExtra("popup_req_id", PopupRequests.generateReqId());
            contact.getProfile();
            List<IMMessage> immMessageList = ICQProfile.createOutgoingTextMessages(contact, content);
            // An empty result stops handling after logging, and nothing is sent or saved.
            if (immMessageList.size() <= 0) {
                DebugUtils.logException(new RuntimeException("createOutgoingTextMessages returns no messages"));
                return;
            }
            // Only the first message is sent. The check after the send reports any extra messages,
            // which are dropped.
            final IMMessage message = immMessageList.get(0);
            message.setReqId(reqId);

            if (isProfileOffline(contact.getProfile())) {
                // No active connection or requested manual offline - save
                Logger.warn("PopupSendMessageService: profile isn't online, save message to history");
                saveUndelivered(message);
            } else {
                final CountDownLatch latch = new CountDownLatch(1);
                // A true result means the send was started and the runnable will count the latch
                // down. A false result falls through to saving the message as undelivered.
                if (ContactPermissions.sendMessageChecked(message, new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn("PopupSendMessageService: message with length {} was sent", message.getContent().length());
                        latch.countDown();
                    }
                })) {
                    waitForCompletion(latch, message);
                } else {
                    Logger.warn("PopupSendMessageService: message with length {} was saved", message.getContent().length());
                    saveUndelivered(message);
                }
            }
            if (immMessageList.size() > 1) {
                DebugUtils.logException(new RuntimeException("sending invalid number of messages: " + immMessageList.size()));
            }
        } else if (intent.hasExtra("chat_sticker_content")) {
            String stickerContent = intent.getStringExtra("chat_sticker_content");
            long reqId = intent.getLongExtra("popup_req_id", PopupRequests.generateReqId());
            if (isProfileOffline(contact.getProfile())) {
                Logger.warn("PopupSendMessageService: profile isn't online, save message to history");
                IMMessage message = ICQProfile.createMessage(contact, MessageType.STICKER, stickerContent);
                message.setReqId(reqId);
                saveUndelivered(message);
            } else {
                final CountDownLatch latch = new CountDownLatch(1);
                // The message returned by sendSticker is what waitForCompletion inspects, so its
                // id decides whether a timeout is reported.
                waitForCompletion(latch, ContactPermissions.sendSticker(contact, stickerContent, new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn("PopupSendMessageService: sticker was sent");
                        latch.countDown();
                    }
                }));
            }
        } else {
            // Intents with neither content extra are reported as errors and send nothing.
            DebugUtils.reportError(new IllegalStateException("PopupSendMessageService: no content to send"));
        }
    }
}
