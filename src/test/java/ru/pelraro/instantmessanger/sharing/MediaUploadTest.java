/*
 * Drives SnapUploadManager against a StandInServer. An image picked for two contacts yields two
 * messages that share one upload id, end with the same link and leave no upload record behind. A
 * second test leaves a message marked as uploading plus an upload record tied to nothing, starts
 * DataLoader as at app start, and expects the message sent and the loose record deleted. Because
 * uploads finish asynchronously, awaitSent polls delivery status while running the main looper.
 */
package ru.pelraro.instantmessanger.sharing;

import android.graphics.Bitmap;

import com.cyrevia.mobile.controller.loader.DataLoader;
import com.cyrevia.mobile.media.MediaSource;
import com.cyrevia.mobile.ui.snapupload.SnapUploadManager;
import com.cyrevia.mobile.ui.snapupload.SnapUploadManager_;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.dao.MediaUploadInfo;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A picked image uploaded once through SnapUploadManager and sent to each contact.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Writes a 40 by 30 bitmap filled with one colour as a PNG at quality 100 into the app's cache
     * folder, overwriting a file of the same name.
     */
    private static File picture(String name) throws Exception {
        File file = new File(App.getInstance().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs initBean on the manager's singleton on every call and then returns the instance held in
     * AppComponents.snapUploadHelper.
     */
    private static SnapUploadManager uploads() {
        SnapUploadManager_.getInstance_(App.getInstance()).initBean();
        return AppComponents.snapUploadHelper;
    }

    /**
     * Tries up to 200 times, idling the main looper and then sleeping 50 ms, so about ten seconds
     * in all; it returns as soon as every message is SENT, at once for an empty list, and on
     * timeout returns quietly so the caller's own assertions report the failure.
     */
    private static void awaitSent(List<MediaMessage> messages) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            boolean sent = true;
            for (MediaMessage m : messages) {
                sent &= m.getDeliveryStatus() == DeliveryStatus.SENT;
            }
            if (sent) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void pickedImageIsUploadedOnceAndSentToBothContacts() throws Exception {
        ICQProfile me = SharingSignIn.signIn(server, "sender");
        List<IMContact> to = new ArrayList<>();
        for (String login : new String[]{"bob", "carol"}) {
            to.add(me.findOrCreateContact(server.createAccount(login, "x"), login, true));
        }
        final List<MediaMessage> messages = new ArrayList<>();
        // Each message update the manager publishes is recorded, so right after upload returns the
        // list must hold exactly one entry per contact.
        uploads().uploadEvents.addListener(new SnapUploadManager.MessageEventListener() {
            @Override
            public void onMessageUpdated(MediaMessage mediaMessage) {
                messages.add(mediaMessage);
            }
        });
        MediaSource.Builder source = new MediaSource.Builder();
        source.path = picture("holiday.png").getPath();

        // The first argument is null; the list of contacts decides who receives a message.
        uploads().upload(null, to, MessageType.SHARED_IMAGE, source.build());
        assertEquals(2, messages.size());
        // Both messages carry this same id, which shows the image was uploaded once for the two
        // contacts.
        Long uploadId = messages.get(0).meta.uploadId;
        assertNotNull(uploadId);
        assertEquals(uploadId, messages.get(1).meta.uploadId);
        awaitSent(messages);

        String link = messages.get(0).getContent();
        assertTrue(link, link.startsWith("https://files.messenger.example/get/F"));
        for (int i = 0; i < 2; i++) {
            assertEquals(DeliveryStatus.SENT, messages.get(i).getDeliveryStatus());
            assertEquals(to.get(i), messages.get(i).getContact());
            assertEquals(link, messages.get(i).getContent());
            // The expected mime type is image/jpeg, although the picked file was written as PNG.
            assertEquals("image/jpeg", messages.get(i).getMimeType());
        }
        // After every message is sent, no upload record remains stored under that id.
        assertNull(DaoSessionProvider.Holder.get().mediaUploadInfoDao.load(uploadId));
    }

    @Test
    public void uploadLeftUnfinishedIsRestartedAtTheAppsStart() throws Exception {
        ICQProfile me = SharingSignIn.signIn(server, "restarter");
        IMContact dave = me.findOrCreateContact(server.createAccount("dave", "x"), "dave", true);
        File file = picture("left.png");
        // Built by hand with the file name as content; localPath tells the upload where the file
        // lives.
        MediaMessage message = (MediaMessage) MessageType.SHARED_IMAGE.buildMessage(dave, file.getName(), 0);
        message.meta.localPath = file.getPath();
        // Still uploading when the last run ended.
        message.setStatus(1);
        AppComponents.messageController.addMessage(message);
        // An upload record that no message or snap needs any more is dropped.
        MediaUploadInfo orphan = new MediaSource.Builder().build().toUploadInfo();
        DaoSessionProvider.Holder.get().mediaUploadInfoDao.insert(orphan);

        // Starting the loader plays the part of the app's start, when unfinished uploads are
        // resumed and loose upload records are cleared.
        DataLoader.getInstance(App.getInstance()).start();
        awaitSent(Collections.singletonList(message));
        assertEquals(DeliveryStatus.SENT, message.getDeliveryStatus());
        assertTrue(message.getContent().startsWith("https://files.messenger.example/get/"));
        assertNull(DaoSessionProvider.Holder.get().mediaUploadInfoDao.load(orphan.id));
    }
}
