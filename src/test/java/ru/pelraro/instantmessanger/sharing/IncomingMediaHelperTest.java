/*
 * Checks how IncomingMediaHelper.fetchMediaItems turns a link code into file items by querying a
 * StandInServer that is started once for the class and stopped after all tests. Each test signs in
 * a new profile through SharingSignIn, stores a file on the server under that profile, and then
 * either reads the file back as one item or expects a refusal for a file that is incomplete,
 * unknown or whose code is malformed.
 */
package ru.pelraro.instantmessanger.sharing;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.http.HttpConnection;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A link's files read from the file server's link info.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMediaHelperTest {
    /**
     * Static and started in a BeforeClass method, so files added by one test stay on the server
     * for the next; each test therefore uses its own login.
     */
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

    @Test
    public void linkInfoGivesTheFilesOfALink() throws Exception {
        ICQProfile me = SharingSignIn.signIn(server, "linker");
        // The declared size matches the 1234 bytes given, so the file is complete; the returned
        // code is what the helper looks up and what the item's id must equal.
        String code = server.addFile(me.getUid(), "beach.png", new byte[1234], 1234);

        IncomingMediaHelper.IncomingMediaItem[] items = IncomingMediaHelper.fetchMediaItems(code);
        assertEquals(1, items.length);
        assertEquals(code, items[0].id);
        assertEquals("beach.png", items[0].name);
        assertEquals(1234, items[0].size);
        assertEquals("image/png", items[0].mime);
        assertEquals(MessageType.SHARED_IMAGE, items[0].type);
    }

    @Test
    public void unfinishedUnknownAndMalformedLinksAreRefused() throws Exception {
        ICQProfile me = SharingSignIn.signIn(server, "waiter");
        // Only 10 bytes are given against a declared size of 100, which leaves the file
        // incomplete.
        String half = server.addFile(me.getUid(), "talk.pdf", new byte[10], 100);
        try {
            IncomingMediaHelper.fetchMediaItems(half);
            fail("metadata of a file still uploading");
        } catch (IncomingMediaHelper.MetadataNotReadyException expected) {
            // The refusal wraps a cause whose message is the link code that was asked for.
            assertEquals(half, expected.getCause().getMessage());
        }
        try {
            IncomingMediaHelper.fetchMediaItems("Fnosuchfile");
            fail("unknown link");
        } catch (HttpConnection.ServerException expected) {
        }
        try {
            IncomingMediaHelper.fetchMediaItems("../x");
            fail("link code outside the pattern");
        } catch (IllegalArgumentException expected) {
        }
    }
}
