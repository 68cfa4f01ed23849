/*
 * Sends a local file to the file server by HTTP POST and reports each stage to listeners. A Task
 * gets one main listener, may gain more through addListener, and start hands it to the network
 * thread pool. There, run checks the file, calls upload and lets every listener validate the
 * answer before reporting the result. upload builds the /upload URL, streams the file with percent
 * progress and signs the URL with the current profile, and run's finally block decides what stored
 * data is removed.
 */
package com.cyrevia.mobile.ui.snapupload;

import android.content.Context;

import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.fileslib.upload.dto.UploadResponse;
import com.cyrevia.mobile.controller.ProfileController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import ru.pelraro.dao.MediaUploadInfo;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.sharing.FileUrls;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.util.mime.MimeTypes;

/**
 * Uploads files to the file server, signed by the current profile, on the network threads; one
 * per process.
 */
public class Uploader {
    private static Uploader instance;
    private final ProfileController profileController;

    private Uploader(ProfileController profileController) {
        this.profileController = profileController;
    }

    public static synchronized Uploader getInstance(Context context) {
        if (instance == null) {
            instance = new Uploader(ProfileController.getInstance(context));
        }
        return instance;
    }

    /** The given listener hears the whole task and does not count among its listeners. */
    public Task createTask(Listener listener) {
        return new Task(listener);
    }

    /**
     * One upload. The stored record, and a temporary file with it, is deleted when the upload ends,
     * unless it failed and can be tried again.
     */
    public class Task implements Runnable {
        /**
         * Copy-on-write, so listeners may be added from another thread while run iterates over
         * them.
         */
        public final List<Listener> listeners = new CopyOnWriteArrayList<>();
        public volatile Future<?> future;
        private final Listener listener;
        private MediaUploadInfo info;
        private UploadSource source;

        Task(Listener listener) {
            this.listener = listener;
        }

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void start(MediaUploadInfo info, UploadSource source) {
            this.info = info;
            this.source = source;
            future = ThreadPool.getInstance().getNetworkThreads().submit(this);
        }

        /**
         * The main listener always hears an event first, then the added listeners in the order
         * they were added.
         */
        private void each(Consumer<Listener> call) {
            call.accept(listener);
            for (Listener l : listeners) {
                call.accept(l);
            }
        }

        @Override
        public void run() {
            // Stays false unless the upload fails without being cancelled, and only then are the
            // record and the local file left for another try.
            boolean keep = false;
            try {
                // A missing file ends the task as aborted and no request is sent; keep stays
                // false, so the stored record is still deleted.
                if (!source.file.isFile()) {
                    Logger.warn("Upload file is gone: {}", source.file);
                    each(Listener::onAborted);
                } else {
                    UploadResponse response = upload();
                    // Every listener, the added ones first and the main one last, must accept the
                    // response; one refusal throws, and the task ends as failed.
                    List<Listener> all = new ArrayList<>(listeners);
                    all.add(listener);
                    for (Listener l : all) {
                        if (!l.validateResponse(response)) {
                            throw new IOException("Response rejected");
                        }
                    }
                    each(l -> l.onUploaded(response));
                    each(l -> l.onUploadCompleted(response, source));
                }
            } catch (IOException | RuntimeException e) {
                // future is read once and may still be null if run began before start assigned it.
                // An interrupt from cancel(true) surfaces as an exception and ends the task as
                // cancelled; anything else, a refused response included, ends it as failed.
                Future<?> f = future;
                if (f != null && f.isCancelled()) {
                    each(Listener::onCancelled);
                } else {
                    Logger.logException(e, "Upload failed");
                    keep = true;
                    each(Listener::onFailed);
                }
            } finally {
                // Runs for every outcome except failure: a record that was stored, and so has an
                // id, is deleted, and an unsaved record is skipped.
                if (!keep && info.id != null) {
                    DaoSessionProvider.Holder.get().mediaUploadInfoDao.delete(info);
                }
                if (!keep && info.isLocal) {
                    source.file.delete();
                }
                // onFinished comes after the cleanup, so any deletion above has already happened
                // when listeners hear it.
                each(Listener::onFinished);
            }
        }

        private UploadResponse upload() throws IOException {
            // Without a current profile the URL cannot be signed; the IOException makes the task
            // fail and keep its record.
            ICQProfile profile = profileController.getCurrentProfile();
            if (profile == null) {
                throw new IOException("No profile");
            }
            // prepare may return the source's own file or a different one; the finally block below
            // deletes a different one once the request is over.
            final File file = source.prepare();
            try {
                final long size = file.length();
                each(l -> l.onFileSize(size));
                HttpUrl.Builder url = HttpUrl.get(FileUrls.Style.IcqFileMailRuStyleSsl.buildUrl("")).newBuilder()
                        .encodedPath("/upload")
                        .addQueryParameter("filename", source.getName())
                        .addQueryParameter("size", String.valueOf(size));
                source.addParams(url);
                String mime = MimeTypes.getMimeTypeFromFileName(source.getName());
                final MediaType type = MediaType.parse(mime == null ? "application/octet-stream" : mime);
                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return type;
                    }

                    @Override
                    public long contentLength() {
                        return size;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        byte[] buffer = new byte[8192];
                        long sent = 0;
                        // Starts at -1 so the first chunk always reports; later chunks report only
                        // when the whole percent changes. For a 20000-byte file, 8192-byte reads
                        // give 40, 81 and 100.
                        int percent = -1;
                        try (InputStream in = new FileInputStream(file)) {
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                // cancel(true) on the future interrupts this thread, and checking
                                // on every chunk stops a large file between writes rather than
                                // after the whole body.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedIOException();
                                }
                                sink.write(buffer, 0, n);
                                sent += n;
                                final int p = (int) (sent * 100 / size);
                                if (p != percent) {
                                    percent = p;
                                    each(l -> l.onProgress(p));
                                }
                            }
                        }
                    }
                };
                // signUrl receives the finished URL, so every query parameter must be added before
                // this point.
                Request request = new Request.Builder()
                        .url(profile.signUrl(url.build().toString(), RequestSigner.HttpMethod.POST)).post(body).build();
                try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                    // Catches a cancel that arrived after the body was written; Thread.interrupted
                    // also clears the flag on this thread.
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    UploadResponse result = App.getGson().fromJson(response.body().charStream(), UploadResponse.class);
                    // A body that parses to null or whose status is not 200 counts as a failure,
                    // just like a non-2xx HTTP code.
                    if (result == null || result.status != 200) {
                        throw new IOException("Upload refused: " + (result == null ? null : result.status));
                    }
                    return result;
                }
            } finally {
                // The prepared file is deleted whether the request succeeded or threw; the
                // source's own file is left to run.
                if (file != source.file) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Hears one upload. validateResponse of every listener must accept the answer before
     * onUploaded and onUploadCompleted; onFinished comes last in every case.
     */
    public interface Listener {
        void onUploadCompleted(UploadResponse uploadResponse, UploadSource uploadSource);

        void onUploaded(UploadResponse uploadResponse);

        boolean validateResponse(UploadResponse uploadResponse);

        void onCancelled();

        void onFileSize(long size);

        void onFinished();

        /**
         * A whole percent from 0 to 100, reported only when it changes.
         */
        void onProgress(int percent);

        void onFailed();

        /**
         * The source file was missing when run began, so no request was made.
         */
        void onAborted();
    }
}
