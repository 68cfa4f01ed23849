package com.cyrevia.mobile.masks;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.util.ContentUris2;
import stubserver.MaskStore;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face masks: the list and archives from the stand-in masks host, checked, unpacked, the engine
 * started and a mask selected.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskControllerTest {
    private StandInServer server;
    private MaskController_ masks;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        // commit() writes synchronously, so the alias is stored before the call engine and the
        // controller are set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("host_alias", server.getAlias()).commit();
        App.getVoip().manualInit(RuntimeEnvironment.getApplication());
        masks = MaskController_.getInstance_(RuntimeEnvironment.getApplication());
        masks.initBean();
        // Clearing the cache keeps files from an earlier run out of this test's expected state.
        masks.clearCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an archive in memory holding one UTF-8 entry with the given name.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop waits at most 500 × 10 ms, about five seconds; unlike the looper-draining
        // helpers it only sleeps, so it relies on the work finishing off the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listAndArchivesAreCheckedUnpackedAndAMaskIsSelected() throws Exception {
        // The model is registered under the engine version the app itself reports, so the versions
        // match.
        server.masks.setModel(App.getVoip().getMaskEngineVersion(), zip("model.bin", "model"));
        byte[] cat = zip("mask.json", "{\"cat\":1}");
        server.masks.addMask("cat", cat);
        File catDir = new File(ContentUris2.getStorageDir(), "masks_resources/cat");
        catDir.mkdirs();
        // The stored archive holds three arbitrary bytes, but its etag file holds the CRC32 of the
        // server's real archive, so the etag matches the server while the content is wrong.
        Files.write(new File(catDir, "archive.zip").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(catDir, "archive.zip.etag").toPath(), MaskStore.crc32(cat).getBytes(StandardCharsets.UTF_8));
        // A mask that the list no longer has is removed.
        File dogDir = new File(ContentUris2.getStorageDir(), "masks_resources/dog");
        dogDir.mkdirs();

        masks.prepare();
        // After the first pass the engine must be ready, the mismatched archive deleted and the
        // unlisted dog directory removed.
        waitFor(() -> masks.engineReady && !new File(catDir, "archive.zip").exists() && !dogDir.exists());
        Mask mask = masks.getMasks().get(0);
        assertEquals("cat", mask.name);
        // The mask is listed but not yet active, because its archive was discarded.
        assertFalse(masks.isMaskActive(mask));
        // The model archive is unpacked under masks_resources/engine/content.
        assertTrue(new File(ContentUris2.getStorageDir(), "masks_resources/engine/content/model.bin").exists());

        // The second pass has to fetch the cat archive again and unpack it.
        masks.prepare();
        waitFor(() -> masks.isMaskActive(mask));
        assertTrue(masks.isNotModified());
        // The unpacked entry must match the content that was zipped.
        assertEquals("{\"cat\":1}", new String(Files.readAllBytes(new File(catDir, "content/mask.json").toPath()), StandardCharsets.UTF_8));

        masks.setSelectedMask(mask);
        // Advancing the main looper by two seconds runs work the selection posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mask, masks.getSelectedOrFirstMask());
    }
}
