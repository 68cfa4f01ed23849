/*
 * Copies an edited photo or video from a source path to a destination path, together with its
 * MediaInfo, in the background. startSave checks the paths and packs them into a SAVE intent.
 * onHandleIntent runs on the IntentService worker and shows a foreground notification for as long
 * as MediaSaver.save runs. It then removes the notification and posts a toast.
 */
package com.cyrevia.mobile.photoeditor;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.cyrevia.mobile.controller.media.MediaSaver;
import com.cyrevia.mobile.media.MediaInfo;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.DebugUtils;

public class PhotoEditorSaveService extends IntentService {

    private static final String ACTION_SAVE = "photoeditor.action.SAVE";

    private static final String EXTRA_ORIGINAL_PATH = "photoeditor.extra.ORIGINAL_PATH";
    private static final String EXTRA_DESTINATION_PATH = "photoeditor.extra.DESTINATION_PATH";
    private static final String EXTRA_MEDIA_INFO = "photoeditor.extra.MEDIA_INFO";

    public PhotoEditorSaveService() {
        super("PhotoEditorSaveService");
    }

    public static void startSave(String srcPath, String destPath, MediaInfo mediaInfo) {
        // If either path is null, a NullPointerException is reported through DebugUtils and no
        // service is started.
        if (srcPath == null || destPath == null) {
            DebugUtils.reportException(new NullPointerException("Original or destination path is null"));
            return;
        }

        // The intent is built and started from App.getInstance(), so callers do not need their own
        // Context.
        Intent intent = new Intent(App.getInstance(), PhotoEditorSaveService.class);
        intent.setAction(ACTION_SAVE);
        intent.putExtra(EXTRA_ORIGINAL_PATH, srcPath);
        intent.putExtra(EXTRA_DESTINATION_PATH, destPath);
        intent.putExtra(EXTRA_MEDIA_INFO, mediaInfo);
        App.getInstance().startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent, or any action other than ACTION_SAVE, is ignored.
            if (ACTION_SAVE.equals(action)) {
                final String origPath = intent.getStringExtra(EXTRA_ORIGINAL_PATH);
                final String destPath = intent.getStringExtra(EXTRA_DESTINATION_PATH);
                final MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra(EXTRA_MEDIA_INFO);
                Notification notification = new NotificationCompat.Builder(App.getInstance())
                        .setSmallIcon(2130838126)
                        .setContentTitle(App.getInstance().getString(2131231497))
                        .setContentText(App.getInstance().getString(2131231300)).build();
                // Foreground status, under notification id 1, is held only while the save runs.
                // stopForeground(true) also removes the notification.
                startForeground(1, notification);
                // The last argument is true only when the source path ends in lowercase ".mp4".
                // For example, "clip.mp4" counts but "clip.MP4" does not.
                MediaSaver.save(origPath, destPath, mediaInfo, origPath.endsWith(".mp4"));
                stopForeground(true);
                // The toast is posted through TaskExecutor rather than shown directly from this
                // worker thread.
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getInstance(), 2131231301, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
