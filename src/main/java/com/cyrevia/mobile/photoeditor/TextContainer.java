/*
 * Holds EditText captions as children, with at most one in editing, tracked in editing. The
 * color-picker listener hears each start and end of editing. onTouchEvent hit-tests children by
 * their global visible rectangle and drags the hit child through its translation. A still tap on
 * another caption turns it into the one being edited, and a down on empty space ends editing.
 * stopEditing removes an empty caption, and undo accounts for that. The listener must be set
 * before addText, undo or a tap reaches edit or stopEditing with a caption, or they throw a
 * NullPointerException.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The photo editor's text layer: captions typed on the photo and moved by dragging. While one is
 * edited the color picker shows; a tap elsewhere ends the editing and drops an empty caption.
 * Touches come in window coordinates.
 */
public class TextContainer extends FrameLayout {
    private final Rect bounds = new Rect();
    private ShowColorPickerListener showColorPickerListener;
    /**
     * When false, captions can still be dragged, but taps neither start nor end editing.
     */
    private boolean handleTaps = true;
    private EditText editing;
    private View dragged;
    private float lastX;
    private float lastY;
    /**
     * Set by any MOVE after the DOWN, however small, so any movement makes the following UP count
     * as a drag and not a tap.
     */
    private boolean moved;

    public TextContainer(Context context) {
        super(context);
    }

    public interface ShowColorPickerListener {
        void onShowColorPicker();

        void onHideColorPicker();
    }

    public void setShowColorPickerListener(ShowColorPickerListener listener) {
        this.showColorPickerListener = listener;
    }

    public void setHandleTaps(boolean handleTaps) {
        this.handleTaps = handleTaps;
    }

    public boolean hasChanges() {
        return getChildCount() > 0;
    }

    /** Adds an empty caption in the middle and edits it. */
    void addText() {
        EditText caption = new EditText(getContext());
        caption.setBackground(null);
        caption.setTextColor(Color.WHITE);
        // Placed by centre gravity; dragging changes only the translation, so the layout position
        // stays at the centre.
        addView(caption, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        edit(caption);
    }

    void setTextColor(int color) {
        if (editing != null) {
            editing.setTextColor(color);
        }
    }

    /** Removes the last caption; false when there is none. */
    boolean undo() {
        if (getChildCount() == 0) {
            return false;
        }
        // stopEditing may itself remove the edited caption if it is empty. Comparing child counts
        // ensures that one undo removes one caption: with two captions and the second empty and in
        // editing, the count goes from 2 to 1 and nothing more is removed.
        int count = getChildCount();
        stopEditing();
        if (getChildCount() == count) {
            removeViewAt(getChildCount() - 1);
        }
        return true;
    }

    private void edit(EditText caption) {
        stopEditing();
        editing = caption;
        caption.requestFocus();
        showColorPickerListener.onShowColorPicker();
    }

    void stopEditing() {
        if (editing != null) {
            if (editing.length() == 0) {
                // An empty caption is dropped here and not kept as an invisible child.
                removeView(editing);
            }
            editing.clearFocus();
            editing = null;
            showColorPickerListener.onHideColorPicker();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Left raw with no offset; a drag uses only differences between events, which need none.
        float x = event.getRawX();
        float y = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = null;
            moved = false;
            // Every child is tested without a break, so the last hit wins, and that is the child
            // drawn on top.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getGlobalVisibleRect(bounds) && bounds.contains((int) x, (int) y)) {
                    dragged = getChildAt(i);
                }
            }
            // A down on a caption leaves editing alone, so dragging the caption being edited keeps
            // it in editing.
            if (dragged == null && handleTaps) {
                stopEditing();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragged != null) {
            // The translation adds up the raw deltas and leaves the layout position untouched.
            dragged.setTranslationX(dragged.getTranslationX() + x - lastX);
            dragged.setTranslationY(dragged.getTranslationY() + y - lastY);
            moved = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragged != null && !moved && handleTaps
                && dragged != editing) {
            // Reached only on an UP with no movement, on a caption other than the one being
            // edited; edit ends the previous editing first. addText adds every child as an
            // EditText.
            edit((EditText) dragged);
        }
        lastX = x;
        lastY = y;
        // Taken before the reset below, so the UP or CANCEL that ends a drag is still consumed.
        boolean dragging = dragged != null;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragged = null;
        }
        return dragging;
    }
}
