/*
 * File cache under the app cache's "content" folder. Files are copied from content URIs through a
 * "-tmp" sibling that is renamed into place. After each copy the folder is trimmed by modification
 * time to about 20 MiB. waitForFile lets another thread block until a cached file appears.
 */
package ru.pelraro.util;

import android.content.Context;
import android.net.Uri;
import android.os.FileObserver;
import android.webkit.MimeTypeMap;

import com.google.common.primitives.Longs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

public class ContentCache {

    /**
     * 20 MiB, i.e. 20 × 1,048,576 = 20,971,520 bytes.
     */
    private static final long MAX_SIZE = 20*(1<<20);

    private static final FilenameFilter mediaFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return (filename.startsWith("bin")
					|| filename.startsWith("img")
					|| filename.startsWith("vid"));
		}
	};

    public Context context;

    private static final FilenameFilter tmpFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith("-tmp");
		}
	};

    private static final Comparator<? super File> newestFirstComparator = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return Longs.compare(b.lastModified(), a.lastModified());
        }
    };

    public static String getFileExtension(String mimeType, String attachmentName) {
        String ext;
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        ext = mtm.getExtensionFromMimeType(mimeType);
        if (ext == null) {
            return attachmentName != null ? "." + attachmentName : "";
        }
        return "." + ext;
    }

    /**
     * An existing destination is only touched, so trimming treats it as newest. The temp file is
     * always deleted afterwards: after a rename it no longer exists, and after a failure it
     * removes a partial copy.
     */
    public void copyUriToFile(Uri uri, File dest) {
        if (dest.exists()) {
            dest.setLastModified(System.currentTimeMillis());
            return;
        }
        File tmp = new File(dest.getAbsoluteFile() + "-tmp");
        FileOutputStream fout = null;
        InputStream content = null;
        try {
            content = context.getContentResolver().openInputStream(uri);
            fout = new FileOutputStream(tmp);
            AndroidUtils.copyStream(content, fout);
            fout.close();
            tmp.renameTo(dest);
        } catch (IOException e) {
            Logger.error(e, "Could not get file from: " + uri);
        } catch (SecurityException e) {
            DebugUtils.logError(e);
        } finally {
            AndroidUtils.closeQuietly(fout);
            AndroidUtils.closeQuietly(content);
            tmp.delete();
            trimCache();
        }
    }

    public final File getCacheDir() {
        File dir = new File(context.getCacheDir(), "content");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    void clearCache() {
        for(File f : getCacheDir().listFiles(tmpFileFilter)) {
            f.delete();
        }
        for (File file : getCacheDir().listFiles(mediaFileFilter))
            file.delete();
        trimCache();
    }

    /**
     * Example: newest-to-oldest sizes 15, 10, 8 MiB total 33. Deleting the 8 leaves 25, and
     * deleting the 10 leaves 15, which is under the limit. A single file larger than the limit is
     * kept.
     */
    void trimCache() {
        //sort newest to oldest
        File[] files = getCacheDir().listFiles();
        Arrays.sort(files, newestFirstComparator);
        long available = 0;
        for (File f : files)
            available += f.length();

        //always keep the first (newest) file; delete from the oldest end
        for (int i = files.length - 1; i > 0 && available > MAX_SIZE; i--) {
            File f = files[i];
            available -= f.length();
            f.delete();
        }
    }

	/**
	 * Blocks the calling thread with no timeout. It returns only after the file exists, or after
	 * an interrupt, which is logged and not rethrown. The observer is stopped in every case.
	 */
	public void waitForFile(String filePath) {
		Logger.debug("waiting for content cache");
		final File downloadedFile = new File(filePath);
		if (downloadedFile.exists()) {
			return;
		}

		final CountDownLatch latch = new CountDownLatch(1);
		// Released when the file is created or renamed into its folder, as copyUriToFile does.
		FileObserver observer = new FileObserver(downloadedFile.getParent(), FileObserver.CREATE | FileObserver.MOVED_TO) {
			@Override
			public void onEvent(int event, String path) {
				if (downloadedFile.getName().equals(path)) {
					releaseLatch(latch);
				}
			}
		};
		observer.startWatching();
		// The file may have arrived before the folder was watched.
		if (downloadedFile.exists()) {
			releaseLatch(latch);
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			Logger.error(e, "waitForCache() was interrupted");
		} finally {
			observer.stopWatching();
		}
	}

	void releaseLatch(CountDownLatch latch) {
		latch.countDown();
	}
}
