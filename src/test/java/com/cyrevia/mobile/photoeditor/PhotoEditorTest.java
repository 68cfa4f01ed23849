/*
 * Each test signs in, writes a 400×200 solid green JPEG to the cache directory, and opens the
 * editor activity on it through PreviewExtras. The views are then driven with clicks and with
 * touch events built by hand and fed straight to onTouchEvent. The longer test paints a stroke,
 * switches to captions, swipes to turn on grayscale, sets a badge, rotates and saves. The save
 * click only starts a service intent, so the test builds that service, runs onHandleIntent itself
 * and checks the decoded output for size, colour and the stroke.
 */
package com.cyrevia.mobile.photoeditor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrevia.mobile.camera.preview.PreviewExtras;
import com.cyrevia.mobile.client.gallery.MediaStoreStandIn;
import com.cyrevia.mobile.photoeditor.badges.Badge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import ru.pelraro.libverify.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor job: open a photo, switch tools, draw, swipe, show a badge and save the edit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * The event is handed straight to the view's onTouchEvent, skipping dispatch, and recycled
     * afterwards; down and event times are both the current uptime.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static PhotoEditorActivity_ openPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.signIn();
        File source = new File(app.getCacheDir(), "photo.jpg");
        // The unequal sides make the rotation visible later: a 400×200 source must save as
        // 200×400.
        Bitmap green = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(source);
        // Quality 100 keeps the decoded source close to pure green.
        green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        Intent open = new Intent(app, PhotoEditorActivity_.class).putExtra("previewExtras", new PreviewExtras(source.getPath()));
        PhotoEditorActivity_ activity = Robolectric.buildActivity(PhotoEditorActivity_.class, open).setup().get();
        // Draining the looper finishes the posted layout and load work before tests read sizes or
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void undoRightAfterAddingACaptionRemovesThatCaptionOnly() throws Exception {
        PhotoEditorActivity_ activity = openPhoto();
        TextContainer captions = activity.editorView.getTextContainer();
        // The first click on the text tool adds caption 0, which gets "hi"; the second click adds
        // another caption.
        activity.findViewById(R.id.text).performClick();
        ((EditText) captions.getChildAt(0)).setText("hi");
        activity.findViewById(R.id.text).performClick();
        assertEquals(2, captions.getChildCount());

        // Undo must remove only the newest, empty caption and keep the one holding "hi".
        activity.findViewById(R.id.photo_editor_undo).performClick();
        assertEquals(1, captions.getChildCount());
        assertEquals("hi", ((EditText) captions.getChildAt(0)).getText().toString());
    }

    @Test
    public void editorSwitchesToolsReportsChangesAndSavesTheEditedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhotoEditorActivity_ activity = openPhoto();
        PhotoEditorView editor = activity.editorView;
        assertTrue(editor.getWidth() > 0);
        assertFalse(editor.hasChanges());

        activity.findViewById(R.id.photo_editor_paint).performClick();
        assertTrue(editor.paintingMode);
        assertTrue(activity.controls.paintButton.isSelected());
        // The stroke runs along the middle row, from x = 0 to the full width.
        int middle = editor.getHeight() / 2;
        touch(editor, MotionEvent.ACTION_DOWN, 0, middle);
        touch(editor, MotionEvent.ACTION_MOVE, editor.getWidth(), middle);
        touch(editor, MotionEvent.ACTION_UP, editor.getWidth(), middle);
        assertTrue(editor.hasChanges());

        activity.findViewById(R.id.text).performClick();
        assertFalse(editor.paintingMode);
        // After switching to the text tool, the caption container reports changes and the colour
        // picker is shown.
        assertTrue(editor.getTextContainer().hasChanges());
        assertEquals(View.VISIBLE, editor.getColorPickerView().getVisibility());

        // A mostly horizontal drag, from (10, 100) to half the width at y = 120, must switch the
        // photo to grayscale.
        touch(editor, MotionEvent.ACTION_DOWN, 10, 100);
        touch(editor, MotionEvent.ACTION_UP, editor.getWidth() / 2, 120);
        assertTrue(activity.mediaInfo.grayscale);

        Badge badge = new Badge("https://badges.messenger.example/city.png", new Badge.BadgePosition(0.5f, 1f));
        editor.setBadges(Collections.singletonList(badge));
        // Before scrolling, position 0 holds the Badge.EMPTY placeholder, so the given badge sits
        // at position 1.
        assertSame(Badge.EMPTY, editor.getGeoBadgesView().getCurrentBadge());
        editor.getGeoBadgesView().scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(badge, editor.getGeoBadgesView().getCurrentBadge());

        activity.findViewById(R.id.photo_editor_rotate).performClick();
        activity.findViewById(R.id.save).performClick();
        // The save click starts a service rather than saving inline; its intent carries the
        // destination path.
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals("photoeditor.action.SAVE", save.getAction());
        PhotoEditorSaveService service = Robolectric.buildService(PhotoEditorSaveService.class, save).create().get();
        // Calling onHandleIntent directly runs the save synchronously on the test thread.
        service.onHandleIntent(save);
        Bitmap saved = BitmapFactory.decodeFile(save.getStringExtra("photoeditor.extra.DESTINATION_PATH"));
        // Width 200 and height 400 show the 400×200 source was rotated by a quarter turn.
        assertEquals(200, saved.getWidth());
        assertEquals(400, saved.getHeight());
        int corner = saved.getPixel(5, 5);
        // At corner (5, 5) red must be within 12 of green, meaning gray rather than the source's
        // green, which shows the grayscale took effect.
        assertEquals(Color.red(corner), Color.green(corner), 12);
        // The horizontal stroke along the middle becomes vertical after rotation, so (100, 200),
        // the centre of the 200×400 output, lies on it; its red must exceed green by more than 40,
        // and the hex value is the failure message.
        int stroke = saved.getPixel(100, 200);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) > Color.green(stroke) + 40);
    }
}
