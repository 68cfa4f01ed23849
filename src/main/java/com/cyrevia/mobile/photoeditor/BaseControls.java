/*
 * Holds the editor's tool buttons and a listener list. This class only declares the buttons; they
 * stay null until assigned, and views offers id lookups inside this layout for that. Listeners
 * receive the controls and the chosen Action. BaseActivity, one such listener, also sets the paint
 * button's selected state itself.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;

import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.SimpleListenerSupport;

/**
 * The photo editor's row of tool buttons; a click tells the listeners which tool was chosen.
 */
public class BaseControls extends LinearLayout {
    ImageButton undoButton;
    ImageButton cropButton;
    ImageButton rotateButton;
    ImageButton filterButton;
    ImageButton textButton;
    ImageButton stickerButton;
    ImageButton paintButton;
    public final ListenerSupport<Listener> listeners = new SimpleListenerSupport<>(Listener.class);
    /** Lookups in this view for the generated subclass: a view can't implement HasViews itself. */
    final HasViews views = new HasViews() {
        @Override
        public View findViewById(int id) {
            return BaseControls.this.findViewById(id);
        }
    };

    public BaseControls(Context context) {
        super(context);
    }

    public BaseControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * BaseActivity switches over these values; one it does not list falls to its default branch
     * and does nothing there.
     */
    public enum Action {
        STICKER, CROP, FILTER, PAINT, TEXT, ROTATE, UNDO
    }

    public interface Listener {
        void onControlClicked(BaseControls controls, Action action);
    }
}
