/*
 * Stateless helpers used across the app: visibility toggles, keyboard control, inflation, layout
 * callbacks, screen and configuration checks, clipboard, stream and file I/O, folder trimming and
 * small formatting. Where no context is passed in, most of them reach the application through
 * App.getInstance(). The only shared state is the cached time format, which getTimeFormat builds
 * lazily and initDateFormats rebuilds.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.toolkit.threads.TaskExecutor;

/**
 * Small helpers for views, keyboard, files, screen metrics and intents.
 */
public final class AndroidUtils {
    /**
     * The cached locale time format, shared by all callers. It is filled on the first
     * getTimeFormat call or by initDateFormats.
     */
    private static DateFormat timeFormat;

    /** Told once a view has been laid out. */
    public interface MeasureListener {
        void onMeasured(View view);
    }

    private AndroidUtils() {
    }

    public static void setVisibleOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is ignored and an IOException from close is swallowed, so this can sit
        // in a finally block without hiding the main exception.
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public static void showToast(Context context, int textId, boolean longDuration) {
        // A null context falls back to the application instance, so the toast still shows from
        // code that has no activity at hand.
        Toast.makeText(context == null ? App.getInstance() : context, textId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(float dp) {
        // Scales by the display density and rounds to the nearest pixel: 24 dp at density 2.75
        // gives 66 px.
        return Math.round(dp * App.getInstance().getResources().getDisplayMetrics().density);
    }

    public static int getDimensionPixelSize(int id) {
        return App.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static boolean isTabletDevice(Context context) {
        // A smallest width of 600 dp or more counts as a tablet, whatever the current orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMultiPane(Context context) {
        // There are two panes only on a tablet held in landscape; a tablet in portrait gets one.
        return isTabletDevice(context) && isLandscape(context.getResources());
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isAnimationEnabled(Context context) {
        // The animator duration scale reads as 1 when it was never set. A scale of exactly 0 means
        // the user turned animations off.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static String getDensityBucket(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Picks the first bucket whose upper density the device does not exceed. For example, 420
        // dpi is above 320 (xhdpi) and within 480, so it gives xxhdpi; anything above 480 gives
        // xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
            return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH)
            return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH)
            return "xhdpi";
        return dpi <= DisplayMetrics.DENSITY_XXHIGH ? "xxhdpi" : "xxxhdpi";
    }

    public static void requestFocus(View view) {
        view.requestFocus();
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(View view) {
        // The view's window token is null while the view is detached from a window.
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void forceShowKeyboard(View view) {
        // Focuses the view first, so that the forced soft input attaches to it.
        view.requestFocus();
        imm(view).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInputSoon(final View view) {
        // Waits 200 ms through TaskExecutor, then focuses the view and forces the keyboard, rather
        // than asking at once.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceShowKeyboard(view);
            }
        }, 200L);
    }

    public static View inflateLayout(Context context, int layoutId) {
        // With no parent, the root element's layout_ attributes are not applied; use
        // inflateWithGroupAndAttach when they matter.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateWithGroupAndAttach(Context context, int layoutId, ViewGroup parent, boolean attach) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attach);
    }

    public static void runAfterMeasure(final View view, Activity activity, final MeasureListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before calling back, so onMeasured runs once, for
                // the first global layout only.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onMeasured(view);
            }
        });
        // Asks for a layout pass, so the listener fires even when nothing else would trigger one.
        view.requestLayout();
    }

    public static Activity getActivity(Context context) {
        // Unwraps wrapper contexts until an Activity turns up. A chain that ends in a non-wrapper
        // base, as the application context does, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the end of the stream. Neither stream is closed here; that
        // is left to the caller.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length. The loop stops when the buffer is full or
            // the stream ends early, and only the bytes actually read are decoded as UTF-8.
            byte[] data = new byte[(int) file.length()];
            int at = 0;
            int read;
            while (at < data.length && (read = in.read(data, at, data.length - at)) != -1)
                at += read;
            return new String(data, 0, at, "UTF-8");
        } finally {
            closeQuietly(in);
        }
    }

    public static void writeToFile(File file, String text) throws IOException {
        // Replaces any existing contents. The stream is closed even if the write throws, and the
        // write's exception still propagates.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Deletes the oldest files of the folder until their total size is within maxSize.
     */
    public static void trimFolder(File folder, long maxSize) {
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // deleted.
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts newest first, so the files that are kept are the most recent ones.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            // The running total also counts files already deleted, so once it passes maxSize, that
            // file and every older one go. For example, sizes 40, 30 and 50 with maxSize 100 keep
            // the first two and delete the third.
            if (total > maxSize)
                file.delete();
        }
    }

    public static String normalizeSpaces(String text) {
        // Trims both ends and turns each run of whitespace into one space: "  a \n  b " gives "a
        // b".
        return text.trim().replaceAll("\\s+", " ");
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null)
            return "null";
        // Writes {key=value;...} in the bundle's key order, for example {id=5;name=x;}; a null
        // bundle gives "null".
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet())
            sb.append(key).append('=').append(bundle.get(key)).append(';');
        return sb.append('}').toString();
    }

    public static boolean isLaunchedFromHistory(Intent intent) {
        // This flag is set when the activity is reopened from the recent-apps list, which delivers
        // the old intent again.
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * True when the shared content comes from this application's own provider.
     */
    public static boolean isFromSelf(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Matches by prefix, so any provider authority that begins with the package name counts. A
        // missing stream or a missing authority gives false.
        return uri != null && uri.getAuthority() != null && uri.getAuthority().startsWith(App.getInstance().getPackageName());
    }

    public static boolean isOnline(ICQProfile profile) {
        // A null profile counts as offline.
        return profile != null && profile.isOnline();
    }

    public static boolean isSelfContact(IMContact contact) {
        // A contact whose id equals its own profile's uid stands for the account holder.
        return contact.getContactId().equals(contact.getProfile().getUid());
    }

    public static String getFilePrefix(String mimeType) {
        // Image and video types get their own prefixes; null or any other type gives FILE_.
        if (mimeType != null && mimeType.startsWith("image/"))
            return "IMG_";
        return mimeType != null && mimeType.startsWith("video/") ? "VID_" : "FILE_";
    }

    public static String formatDuration(long millis) {
        // Counts whole seconds, truncated, and never wraps minutes into hours: 125500 ms gives
        // 2:05, and 3725000 ms gives 62:05.
        long seconds = millis / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void initDateFormats() {
        // Reads the user's 12/24-hour setting through the application context; call this again
        // after that setting changes.
        timeFormat = android.text.format.DateFormat.getTimeFormat(App.getInstance());
    }

    public static DateFormat getTimeFormat() {
        // Built lazily on first use. The method is not synchronized, so concurrent first calls may
        // each build a format, and the last one written is kept.
        if (timeFormat == null)
            initDateFormats();
        return timeFormat;
    }
}
