/*
 * Drives the photo editor screen. When content is set, it binds the views, decodes a scaled copy
 * of the photo with MAX_SIZE as both limits, and shows it. It then wires up the controls, swipes,
 * color picker and save button. Rotation, square crop and the black-and-white filter only change
 * the shared mediaInfo and redraw from the untouched decoded photo; paint, captions and stickers
 * live in the editor view's layers. Saving flattens those layers into a PNG when they hold any
 * changes, then hands the source path, a new destination and mediaInfo to PhotoEditorSaveService.
 */
package com.cyrevia.mobile.photoeditor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.cyrevia.mobile.camera.preview.PreviewExtras;
import com.cyrevia.mobile.controller.media.MediaSaver;
import com.cyrevia.mobile.media.MediaInfo;

import java.io.File;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.libverify.R;
import ru.pelraro.util.BitmapUtils;

/**
 * The photo editor screen: the photo of previewExtras under the editor's layers. The controls
 * switch tools (paint, caption, sticker) or edit the photo (rotate, square crop, black-and-white
 * filter, also by a swipe); save writes the edited copy through PhotoEditorSaveService.
 */
public class BaseActivity extends ChatActivity implements BaseControls.Listener, PhotoEditorController.SwipeListener {
    private static final int MAX_SIZE = 1280;
    PreviewExtras previewExtras;
    String recipientId;
    final MediaInfo mediaInfo = new MediaInfo();
    ImageView imageView;
    PhotoEditorView editorView;
    BaseControls controls;
    private Bitmap photo;

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        imageView = (ImageView) findViewById(R.id.image);
        editorView = (PhotoEditorView) findViewById(R.id.editor);
        controls = (BaseControls) findViewById(R.id.controls);
        // previewExtras has to be set before setContentView triggers this callback; the decoded
        // bitmap kept here stays the base of every later redraw.
        photo = BitmapUtils.decodeScaledFile(previewExtras.path, MAX_SIZE, MAX_SIZE, 0, 0);
        showPhoto();
        controls.listeners.addListener(this);
        editorView.setSwipeListener(this);
        editorView.getColorPickerView().listener = new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                editorView.getTextContainer().setTextColor(color);
            }
        };
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void showPhoto() {
        // The same original bitmap is passed each time with the current mediaInfo, so the preview
        // is rebuilt from one source and never from the previous preview.
        imageView.setImageBitmap(MediaSaver.edit(photo, mediaInfo));
    }

    @Override
    public void onControlClicked(BaseControls source, BaseControls.Action action) {
        // PAINT toggles painting and every other action turns it off; e.g. PAINT gives on, a
        // second PAINT gives off, and PAINT then TEXT gives on then off.
        editorView.paintingMode = action == BaseControls.Action.PAINT && !editorView.paintingMode;
        controls.paintButton.setSelected(editorView.paintingMode);
        switch (action) {
            case TEXT:
                editorView.getTextContainer().addText();
                break;
            case STICKER:
                editorView.getStickerView().addSticker(getResources().getDrawable(R.drawable.photo_editor_sticker, getTheme()));
                break;
            case ROTATE:
                // The modulo keeps rotation within 0, 90, 180 and 270; four presses bring it back
                // to 0.
                mediaInfo.rotation = (mediaInfo.rotation + 90) % 360;
                showPhoto();
                break;
            case CROP:
                mediaInfo.squareCrop = !mediaInfo.squareCrop;
                showPhoto();
                break;
            case FILTER:
                // The filter button and both swipes share one toggle, so each of them flips
                // grayscale exactly once.
                onSwipeLeft();
                break;
            case UNDO:
                // Undo acts on one layer only, in a fixed order: the last stroke if there is one,
                // otherwise a sticker, otherwise captions; the short-circuit stops at the first
                // layer that reports an undo.
                if (!editorView.getPaintingView().undo() && !editorView.getStickerView().undo()) {
                    editorView.getTextContainer().undo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwipeLeft() {
        mediaInfo.grayscale = !mediaInfo.grayscale;
        showPhoto();
    }

    @Override
    public void onSwipeRight() {
        // A right swipe does the same as a left one, so either direction toggles the filter.
        onSwipeLeft();
    }

    /** Ends caption editing, saves the drawn layers as a PNG and has the service write the edited copy to the pictures folder. */
    void save() {
        // Editing is ended before the layers are drawn, so the captions' final state is captured
        // in the overlay.
        editorView.getTextContainer().stopEditing();
        // Cleared first so that a save without layer changes does not send the overlay path from
        // an earlier save.
        mediaInfo.overlayPath = null;
        if (editorView.hasChanges()) {
            // The cache file name is fixed, so each save overwrites the previous overlay.
            File overlay = new File(getCacheDir(), "photo_editor_overlay.png");
            BitmapUtils.saveBitmap(BitmapUtils.drawViewToBitmap(editorView), overlay);
            mediaInfo.overlayPath = overlay.getPath();
        }
        // The millisecond timestamp keeps names apart between saves, giving edited_ plus the
        // millis plus .jpg in the app's external pictures folder.
        File dest = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "edited_" + System.currentTimeMillis() + ".jpg");
        PhotoEditorSaveService.startSave(previewExtras.path, dest.getPath(), mediaInfo);
    }
}
