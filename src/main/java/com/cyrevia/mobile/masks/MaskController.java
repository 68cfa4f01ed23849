/*
 * Fetches a JSON list of masks over HTTP, stores it in preferences, then downloads an engine
 * archive and one zip archive per mask, verifies each by CRC32 and unpacks it into a content
 * directory. refresh calls fetchMasksList and then syncMasks. syncMasks installs the engine first
 * and goes on to the masks only when that step returns true. Downloads resume with Range requests
 * and use a dirty marker file to roll back writes that may be torn. Shared state is held in
 * volatile fields: answer, selectedMask, activeMasks, engineReady and notModified. Listeners are
 * notified when the list, the engine or the active set changes.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;
import android.location.Location;

import com.google.common.base.Objects;
import com.cyrevia.mobile.client.executor.ExecutorQueue;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import org.androidannotations.annotations.SupposeBackground;

import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.concurrency.UiSparseExecutor;
import ru.pelraro.util.ContentUris2;

/**
 * On disk, each archive lives under resourcesDir()/<name> as archive.zip, with archive.zip.etag,
 * dirty.marker and a content directory. The content directory holds an etag file once unpacking
 * has finished.
 */
public class MaskController {
    /**
     * Bytes streamBody asks the response to buffer before each write; it is also the grid that a
     * rollback in downloadMask aligns to.
     */
    private static final int DOWNLOAD_CHUNK_SIZE = 4096;
    /**
     * After an interrupted download, this many bytes (12288) are trimmed beyond the chunk-aligned
     * length, so the last few chunks are downloaded again.
     */
    private static final int DOWNLOAD_TRACKING_SIZE = 3 * DOWNLOAD_CHUNK_SIZE;

    /**
     * While this file exists, appends to the archive may be incomplete; downloadMask checks for it
     * before resuming.
     */
    private static File dirtyMarkerFile(File dir) {
        return new File(dir, "dirty.marker");
    }

    /**
     * Subclasses RetryException, so fetchOrScheduleRetry and refresh answer it by scheduling
     * another refresh.
     */
    static class NetworkException extends RetryException {
        public NetworkException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Not a RetryException, so refresh only logs it and schedules no retry.
     */
    static class DiskIOException extends IOException {
        public DiskIOException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A RetryException: a bad CRC or a corrupt zip leads refresh to schedule another attempt.
     */
    static class UnpackException extends RetryException {
        public UnpackException(Throwable cause) {
            super(cause);
        }
    }

    static class RetryException extends IOException {
        public RetryException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Outcomes of parseRangeResponse, kept as int constants so downloadMask can switch on them;
     * copyValues returns a clone so callers cannot alter VALUES.
     */
    static final class RangeResult {
        public static final int PARTIAL = 1;
        public static final int RESTART = 2;
        public static final int NOT_FOUND = 3;
        private static final int[] VALUES = {PARTIAL, RESTART, NOT_FOUND};

        public static int[] copyValues() {
            return VALUES.clone();
        }
    }

    public interface MaskListener {
        void onAnswerUpdated();

        void onEngineLoaded();

        void onActiveMasksChanged();
    }

    /**
     * Each call goes through subDir, which attempts mkdirs, so the directory is created on demand.
     */
    private static File resourcesDir() {
        return subDir(ContentUris2.getStorageDir(), "masks_resources");
    }

    private static File engineDir() {
        return subDir(resourcesDir(), "engine");
    }

    /**
     * Runs after an archive has been downloaded and its CRC checked; the boolean it returns
     * becomes downloadMask's result.
     */
    interface FileAction {
        boolean process(MaskSource source, File dir) throws DiskIOException;
    }

    /**
     * A non-null marker is created before any bytes are written, so a crash mid-write leaves
     * evidence for the next rollback. createNewFile returns false when the file already exists, so
     * only "not created and not present" fails. The whole buffer is written and the descriptor
     * synced before returning. Every IOException becomes DiskIOException so downloadMask rethrows
     * it as a disk failure, not a network one.
     */
    private static void writeChunk(BufferedSource source, FileOutputStream fos, File dirtyMarkerFile) throws DiskIOException {
        try {
            if (dirtyMarkerFile != null) {
                if (!dirtyMarkerFile.createNewFile()) {
                    if (!dirtyMarkerFile.exists()) {
                        throw new IOException("Can't create dirty marker");
                    }
                }
            }

            final Buffer buffer = source.buffer();
            buffer.writeTo(fos, buffer.size());
            fos.getFD().sync();
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
    }

    /**
     * request returns true while at least 4096 bytes are buffered, and each pass writes everything
     * buffered. The marker is handed on only for the first write, then nulled, so it is created
     * once per stream. Read errors from the response propagate as plain IOException, which
     * downloadMask turns into NetworkException.
     */
    private static void streamBody(File dirtyMarkerFile, FileOutputStream fos, ResponseBody body) throws DiskIOException, EOFException, InterruptedIOException, ProtocolException, IOException {
        final BufferedSource source = body.source();

        // move chunks from the response to the file
        while (source.request(DOWNLOAD_CHUNK_SIZE)) {
            writeChunk(source, fos, dirtyMarkerFile);
            dirtyMarkerFile = null;
        }

        // write last chunk
        if (!source.exhausted()) {
            writeChunk(source, fos, dirtyMarkerFile);
        }
    }

    private static int parseRangeResponse(Response response, long length) throws IOException {
        final String contentRange = "Content-Range";

        // A 200 without a Content-Range header counts as success here, but it then fails the
        // header check in the else branch.
        if (response.isSuccessful() || response.code() == 416) {
            if (response.code() == 416) {
                String range = response.header(contentRange);

                if (range != null) {
                    int pos = range.indexOf('/');

                    if (pos != -1) {
                        try {
                            // Parses only the total size after '/'; a malformed number becomes an
                            // IOException rather than an unchecked exception.
                            long fileSize = Long.parseLong(range.substring(pos + 1));
                            if (fileSize == length) {
                                return RangeResult.RESTART;
                            }
                        } catch (NumberFormatException e) {
                            throw new IOException("Wrong Content-Range header: " + range);
                        }

                    }
                }

                return RangeResult.NOT_FOUND;
            } else {
                String range = response.header(contentRange);
                if (range == null) {
                    throw new IOException("No Content-Range header");
                }

                final String rangeSpec = "bytes ";
                if (!range.startsWith(rangeSpec)) {
                    throw new IOException("Wrong Content-Range header: " + range);
                }


                // The start offset runs from index 6, just after "bytes ", up to the first '-'.
                int start = rangeSpec.length();
                int end = range.indexOf('-');
                if (end == -1) {
                    throw new IOException("Wrong Content-Range header: " + range);
                }
                long rangeStart;
                try {
                    rangeStart = Long.parseLong(range.substring(start, end));
                } catch (NumberFormatException e) {
                    throw new IOException("Wrong Content-Range header: " + range);
                }

                // A start offset that differs from the local length would append bytes at the
                // wrong position, so the response is refused.
                if (rangeStart != length) {
                    String message = "Wrong Content-Range start: " + range + "; Should start with " + rangeStart;
                    throw new IOException(message);
                }
                return RangeResult.PARTIAL;
            }
        } else {
            throw new IOException("Server is down? Response: " + response);
        }
    }

    /**
     * The result of mkdirs is ignored, so the returned File may name a directory that could not be
     * created.
     */
    private static File subDir(File root, String name) {
        File childDir = new File(root, name);
        childDir.mkdirs();
        return childDir;
    }

    /**
     * Directories are keyed by mask.name; removeStaleMasks deletes any directory whose name is no
     * longer in the list.
     */
    private static File maskDir(Mask mask) {
        return subDir(resourcesDir(), mask.name);
    }

    private static File archiveFile(File dir) {
        return new File(dir, "archive.zip");
    }

    /**
     * Last parsed list; null until the cache or the network supplies one, and the methods that
     * read it check for that.
     */
    private volatile MasksAnswer answer;

    private volatile Mask selectedMask;

    Context context;
    SettingsHolder settingsHolder;
    ru.pelraro.location.LocationProvider locationSource;

    /**
     * Replaced through setActiveMasks; syncMasks copies it before editing.
     */
    private volatile Set<Mask> activeMasks = Collections.emptySet();
    public volatile boolean engineReady;

    /**
     * Set by a 304 response; while true, fetchMasksList returns without a network request.
     */
    private volatile boolean notModified = false;

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void fetchMasksList() throws NetworkException {
        if (isNotModified()) {
            return;
        }

        final String url = getUrl();
        Request.Builder builder = new Request.Builder().url(url).method("GET", null);

        // check etag cache
        final String lastEtag = settingsHolder.prefs.stringField("jsonEtag", "").get();
        if (lastEtag != null) {
            builder.header("If-None-Match", lastEtag);
        }

        try {
            final Request request = builder.build();
            Response response = HttpClientProvider.getClient().newCall(request).execute();

            handleResponse(response);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void syncMasks() throws DiskIOException, NetworkException, UnpackException {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            return;
        }

        // Masks are processed only when the engine step returns true. reloadFromArchive returns
        // false while a mask is selected, so an engine update pending during that time skips the
        // whole mask pass for this round.
        if (downloadMask(answer.model, engineDir(), unloadAction)) {
            initEngine();
            removeStaleMasks(answer.masks);
            Set<Mask> activeMasks = new HashSet<>(this.activeMasks);
            // retainAll returns true only when a mask was removed, so listeners hear only of real
            // changes.
            if (activeMasks.retainAll(answer.masks)) {
                setActiveMasks(activeMasks);
            }

            for (Mask mask : answer.masks) {
                if (downloadMask(mask, maskDir(mask), installAction)) {
                    // add is true only for a mask not yet active. After each publish a fresh copy
                    // is taken, so later additions go to a new set.
                    if (activeMasks.add(mask)) {
                        setActiveMasks(activeMasks);
                        activeMasks = new HashSet<>(activeMasks);
                    }
                }
            }
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public Mask getSelectedMask() {
        return selectedMask;
    }

    /**
     * Used for the engine: it replaces the engine files and reinitialises the engine.
     */
    private final FileAction unloadAction = new FileAction() {
        @Override
        public final boolean process(MaskSource source, File dir) throws DiskIOException {
            return reloadFromArchive(dir);
        }
    };

    /**
     * Used for each mask: it unpacks unless that mask is the one currently selected.
     */
    private final FileAction installAction = new FileAction() {
        @Override
        public final boolean process(MaskSource source, File baseDir) throws DiskIOException {
            return applyMask(source, baseDir);
        }
    };

    private final Crc32Calculator crcCalculator = new Crc32Calculator();
    private final ListenerSupport<MaskListener> listeners = new SimpleListenerSupport<>(MaskController.MaskListener.class);

    /**
     * Only the first prepare call restores from the preference cache; later calls go straight to
     * refresh.
     */
    private volatile boolean prepared;

    /** Loads the cached list the first time, then refreshes the list and archives on the masks queue. */
    public void prepare() {
        final boolean first = !prepared;
        prepared = true;
        org.androidannotations.api.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    restoreFromCache();
                }
                refresh();
            }
        }, "", ru.pelraro.util.concurrency.BackgroundSerial.MASKS);
    }

    /**
     * fetchMasksList throws only NetworkException, so every fetch failure schedules a retry and
     * the caller carries on with the answer it already has.
     */
    private void fetchOrScheduleRetry() {
        try {
            fetchMasksList();
        } catch (RetryException e) {
            scheduleRetry();
        }
    }

    void notifyAnswerUpdated() {
        listeners.notifier().onAnswerUpdated();
    }

    void notifyEngineLoaded() {
        listeners.notifier().onEngineLoaded();
    }

    void notifyActiveMasksChanged() {
        listeners.notifier().onActiveMasksChanged();
    }

    /**
     * Returns an empty list when there is no answer, so callers need no null check.
     */
    public final List<Mask> getMasks() {
        MasksAnswer answer = this.answer;
        return answer == null ? Collections.<Mask>emptyList() : answer.masks;
    }

    /**
     * Image URLs are base_url concatenated directly with mask.image; returns an empty string when
     * there is no answer.
     */
    public final String getImageUrl(Mask mask) {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            return "";
        }

        return answer.base_url + mask.image;
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void setActiveMasks(Set<Mask> activeMasks) {
        this.activeMasks = activeMasks;
        notifyActiveMasksChanged();
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public boolean isMaskActive(Mask mask) {
        return engineReady && activeMasks.contains(mask);
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public Mask getSelectedOrFirstMask() {
        if (selectedMask != null) {
            return selectedMask;
        }

        List<Mask> masks = getMasks();
        return masks.isEmpty() ? null : masks.get(0);
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void refreshDownloadedState() {
        Set<Mask> activeSet = new HashSet<>();
        List<Mask> masks = getMasks();

        for (Mask mask : masks) {
            try {
                File baseDir = subDir(maskDir(mask), "content");
                String etag = readEtag(baseDir);

                if (!etag.isEmpty()) {
                    activeSet.add(mask);
                }
            } catch (IOException ignored) {
            }
        }
        setActiveMasks(activeSet);
    }

    /**
     * Clears the preferences and deletes the resources tree on disk; the in-memory answer and
     * active set are left as they are.
     */
    public void clearCache() {
        settingsHolder.prefs.clear();
        ContentUris2.deleteRecursively(resourcesDir());
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public void restoreFromCache() {
        String json = settingsHolder.prefs.stringField("masksJson", "").get();
        setAnswer(App.getGson().fromJson(json, MasksAnswer.class));
        fetchOrScheduleRetry();
        refreshDownloadedState();
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public void refresh() {
        fetchOrScheduleRetry();
        try {
            syncMasks();
        } catch (DiskIOException e) {
            DebugUtils.logException(e);
        } catch (RetryException e) {
            scheduleRetry();
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void initEngine() {
        if (engineReady) {
            return;
        }

        File contentDir = subDir(engineDir(), "content");
        App.getVoip().initMaskEngine(contentDir.getPath());
        engineReady = true;
        notifyEngineLoaded();
        notifyActiveMasksChanged();
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void scheduleRetry() {
        // schedule refresh
        ru.pelraro.instantmessanger.scheduling.Scheduler.instance().schedule(MaskController.class, new Runnable() {
            @Override
            public final void run() {
                refresh();
            }
        }, TimeUnit.SECONDS.toMillis(15));
    }

    /**
     * Lets the next fetchMasksList go to the network again.
     */
    void clearNotModified() {
        notModified = false;
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    boolean isNotModified() {
        return notModified;
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    String getDownloadUrl(MaskSource source) {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            throw new IllegalStateException("Answer is null");
        }

        return answer.base_url + source.getArchivePath();
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    boolean downloadMask(MaskSource source, File baseDir, FileAction action) throws DiskIOException, NetworkException, UnpackException {
        if (source == null) {
            DebugUtils.logError("Model is null");
            return false;
        }

        final File dirtyMarkerFile = dirtyMarkerFile(baseDir);

        try {
            // Check content
            File content = subDir(baseDir, "content");
            String contentEtag = readEtag(content);

            if (contentEtag.equals(source.getEtag())) {
                recordStep(1);
                return true;
            }

            // Check archive

            File archive = archiveFile(baseDir);
            // With no archive yet, the etag is recorded first so bytes appended later are tied to
            // this version.
            if (!archive.exists()) {
                recordStep(2);
                writeArchiveEtag(baseDir, source.getEtag());
            } else {
                String version = readArchiveEtag(baseDir);
                // A partial archive from an older version cannot be resumed, so it is deleted and
                // the new etag recorded.
                if (!version.equals(source.getEtag())) {
                    recordStep(3);

                    if (!archive.delete()) {
                        throw new IOException("Can't delete file");
                    }

                    writeArchiveEtag(baseDir, source.getEtag());
                }
            }

            recordStep(4);
            if (!archive.exists() && !archive.createNewFile()) {
                throw new IOException("Can't create file");
            }

            // roll back the last written chunks if dirty marker file exists
            if (dirtyMarkerFile.exists()) {
                RandomAccessFile file = new RandomAccessFile(archive, "rw");
                try {
                    long length = file.length();
                    long modulo = length % DOWNLOAD_CHUNK_SIZE;
                    length -= modulo;
                    length -= DOWNLOAD_TRACKING_SIZE;
                    length = Math.max(0, length);
                    file.setLength(length);
                    file.getFD().sync();
                } finally {
                    AndroidUtils.closeQuietly(file);
                }

                // The marker is deleted only after the truncation is synced, so a crash in between
                // repeats the rollback instead of skipping it.
                if (!dirtyMarkerFile.delete()) {
                    throw new IOException("Can't delete dirty marker");
                }
            }
        } catch (IOException e) {
            throw new DiskIOException(e);
        }

        // Download archive
        recordStep(5);
        File archive = archiveFile(baseDir);
        // Bytes already on disk; the request asks for "bytes=<length>-" so that only the remainder
        // is sent.
        long length = archive.length();

        FileOutputStream fos;
        try {
            // Opened in append mode so resumed bytes follow the existing ones.
            fos = new FileOutputStream(archive, true);
        } catch (IOException e) {
            throw new DiskIOException(e);
        }

        ResponseBody body = null;
        try {
            boolean installed;
            // Only RESTART loops back; every other outcome checks the archive and leaves the loop.
            while (true) {
                final Request request = new Request.Builder().url(getDownloadUrl(source))
                        .addHeader("Range", "bytes=" + length + "-")
                        .build();

                Response response = HttpClientProvider.getClient().newCall(request).execute();
                body = response.body();

                switch (parseRangeResponse(response, length)) {
                    case RangeResult.PARTIAL:
                        streamBody(dirtyMarkerFile, fos, body);
                        break;

                    case RangeResult.RESTART:
                        // Closes and deletes the archive, reopens it without append and asks again
                        // from byte 0; the old body is closed before the new request.
                        fos.close();
                        if (!archive.delete()) {
                            throw new IOException("Can't delete archive");
                        }
                        fos = new FileOutputStream(archive);
                        length = 0;
                        AndroidUtils.closeQuietly(body);
                        continue;

                    // For NOT_FOUND nothing is streamed, and the bytes already on disk go straight
                    // to the CRC check.
                    default:
                        break;
                }

                // Deletion may fail because no marker was ever created, which is fine; only a
                // marker that is still present is an error.
                if (!dirtyMarkerFile.delete()) {
                    if (dirtyMarkerFile.exists()) {
                        throw new DiskIOException(new IOException("Can't delete dirty marker"));
                    }
                }
                recordStep(6);

                // A mismatch deletes the archive and throws UnpackException, so the next attempt
                // downloads from scratch.
                verifyCrc32(source.getCrc32(), archive);

                installed = action.process(source, baseDir);
                break;
            }

            return installed;
        } catch (DiskIOException e) {
            throw e;
        } catch (UnpackException e) {
            throw e;
        } catch (IOException e) {
            throw new NetworkException(e);
        } finally {
            // fos is the stream opened last, the non-append one after a RESTART.
            AndroidUtils.closeQuietly(body);
            AndroidUtils.closeQuietly(fos);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void verifyCrc32(String crc32Hex, File archive) throws IOException {
        long expected;
        try {
            expected = Long.parseLong(crc32Hex, 16);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }

        long actual = crcCalculator.calculate(archive);

        if (expected != actual) {
            DebugUtils.logError("Crc32 should be " + expected + ", but " + actual + " was calculated");
            archive.delete();
            throw new UnpackException(new IOException("Wrong crc32"));
        }
    }

    /**
     * A null answer replaces the current one without notifying listeners.
     */
    void setAnswer(MasksAnswer answer) {
        this.answer = answer;
        if (answer != null) {
            notifyAnswerUpdated();
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (response.code() == 200) {
                String etag = response.header("Etag");
                saveAnswer(etag, body.string());
            } else if (response.code() == 304) {
                notModified = true;
            }
        } finally {
            AndroidUtils.closeQuietly(body);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void saveAnswer(String etag, String json) {
        SettingsHolder settingsHolder = this.settingsHolder;
        int maskEngineVersion = App.getVoip().getMaskEngineVersion();
        new MaskPreferences.Editor(settingsHolder.prefs.getSharedPreferences())
                .longField("lastUpdated").put(System.currentTimeMillis())
                .stringField("masksJson").put(json)
                .intField("engineVersion").put(maskEngineVersion)
                .stringField("jsonEtag").put(etag)
                .apply();
        setAnswer(App.getGson().fromJson(json, MasksAnswer.class));

        notModified = true;
        clearNotModified();
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    boolean applyMask(MaskSource source, File baseDir) throws DiskIOException {
        if (source.equals(selectedMask)) {
            return false;
        }

        try {
            unpackArchive(baseDir);
            return true;
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    boolean reloadFromArchive(File baseDir) throws DiskIOException {
        if (selectedMask != null) {
            return false;
        }

        App.getVoip().deinitMaskEngine();
        engineReady = false;

        try {
            unpackArchive(baseDir);
            initEngine();
            return true;
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void unpackArchive(File baseDir) throws IOException {
        File content = subDir(baseDir, "content");
        ContentUris2.deleteRecursively(content);

        String etag = readArchiveEtag(baseDir);
        if (etag.isEmpty()) {
            return;
        }

        File archive = archiveFile(baseDir);
        if (!archive.exists()) {
            return;
        }

        ZipInputStream zipStream = null;

        try {
            content.mkdirs();
            zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));

            for (ZipEntry entry; (entry = zipStream.getNextEntry()) != null; ) {
                File file = new File(content, entry.getName());

                // reject entries that point outside of the content directory
                String contentPath = content.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(contentPath) && !filePath.startsWith(contentPath + File.separator)) {
                    throw new ZipException("Entry is outside of the target directory: " + entry.getName());
                }

                // Directory entries need their own path created; file entries need their parent.
                File currentDir = entry.isDirectory() ? file : file.getParentFile();

                if (!currentDir.isDirectory() && !currentDir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + currentDir.getAbsolutePath());
                }

                if (entry.isDirectory()) {
                    continue;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    AndroidUtils.copyStream(zipStream, fos);
                    fos.getFD().sync();
                } finally {
                    AndroidUtils.closeQuietly(fos);
                }
            }
        } catch (ZipException e) {
            DebugUtils.logException(e);
            throw new UnpackException(e);
        } finally {
            AndroidUtils.closeQuietly(zipStream);
        }

        // The content etag is written only after every entry is extracted, so a present etag means
        // the unpack finished. The archive etag is then cleared and the archive deleted.
        writeEtag(content, etag);
        writeArchiveEtag(baseDir, "");

        if (!archive.delete()) {
            throw new IOException("Can't delete archive");
        }
    }


    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void removeStaleMasks(List<Mask> masks) {
        File masksDir = resourcesDir();
        if (!masksDir.exists()) {
            return;
        }

        final Set<String> set = new HashSet<>();
        for (Mask mask : masks) {
            set.add(mask.name);
        }

        final String engineName = engineDir().getName();
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !set.contains(name) && !name.equals(engineName);
            }
        };

        File[] files = masksDir.listFiles(filenameFilter);
        for (File file : files) {
            ContentUris2.deleteRecursively(file);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void recordStep(int step) {
        // do nothing
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void writeEtag(File dir, String etag) throws IOException {
        File file = new File(dir, "etag");

        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("Can't delete file");
            }
        }
        AndroidUtils.writeToFile(file, etag);
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    void writeArchiveEtag(File dir, String etag) throws IOException {
        File file = new File(dir, "archive.zip.etag");

        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("Can't delete file");
            }
        }

        if (!etag.isEmpty()) {
            AndroidUtils.writeToFile(file, etag);
        }
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    String readEtag(File dir) throws IOException {
        File file = new File(dir, "etag");

        if (!file.exists()) {
            return "";
        }

        return AndroidUtils.readFile(file);
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    String readArchiveEtag(File dir) throws IOException {
        File file = new File(dir, "archive.zip.etag");

        if (!file.exists()) {
            return "";
        }

        return AndroidUtils.readFile(file);
    }

    public ru.pelraro.event.listener.Subscription addListener(MaskListener listener) {
        return listeners.addListener(listener);
    }

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    public void setSelectedMask(Mask selectedMask) {
        if (Objects.equal(selectedMask, this.selectedMask)) {
            return;
        }
        this.selectedMask = selectedMask;

        refresh();
        if (selectedMask != null) {
            String maskName = selectedMask.name;

            new ru.pelraro.statistics.EventBuilder(ru.pelraro.statistics.StatEvent.Masks_used)
                    .param("ID", maskName).send();
        }
        reloadExecutor.execute();
    }

    void loadMaskIntoEngine(Mask mask) {
        if (mask == null) {
            App.getVoip().loadMask(null);
            return;
        }

        String maskPath = maskDir(mask) + "/content/mask.json";
        App.getVoip().loadMask(maskPath);
    }

    /**
     * Built with 2000 and a task that reads selectedMask when it runs, not when it is scheduled,
     * so the latest selection is loaded.
     */
    private final UiSparseExecutor reloadExecutor = new UiSparseExecutor(2000, new Runnable() {
        @Override
        public final void run() {
            loadMaskIntoEngine(selectedMask);
        }
    });

    @SupposeBackground(serial = ExecutorQueue.MASKS)
    String getUrl() {
        Location location = locationSource.getLastKnownLocation();

        /*
        GET /masks/list/<engine version> HTTP/1.1

        GET /masks/list/<engine version>?lat=<latitude>&long=<longitude> HTTP/1.1

        <engine version> - engine version
        <latitude> - latitude, optional
        <longitude> - longitude, optional
        */

        String url;
        if (ru.pelraro.instantmessanger.App.getPrefs().getBoolean("debug_load_test_masks", false)) {
            url = "https://masks.example/masks/list/test";
        } else {
            url = "https://masks.example/masks/list/v";
        }

        url += App.getVoip().getMaskEngineVersion() + "?";

        if (location != null) {
            url += "lat=" + location.getLatitude() + "&long=" + location.getLongitude() + "&";
        }

        Locale locale = Locale.getDefault();
        final String country = locale.getCountry().trim();
        final String language = locale.getLanguage() + "_" + country;

        url += "lang=" + language + "&";
        url += "size=" + ru.pelraro.util.AndroidUtils.getDensityBucket(context);

        return url;
    }
}
