/*
 * Records finger strokes as paths in order and redraws them all on every invalidate, with one red,
 * round-capped stroke 4 dp wide. The paths list is the only state. hasChanges is true while it
 * holds any stroke, and undo drops the newest stroke. BaseActivity uses both: to decide whether to
 * save an overlay, and to undo strokes before stickers and captions.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.AndroidUtils;

/**
 * The photo editor's drawing layer: each finger stroke is kept as a path and drawn in red.
 */
public class FingerPaintingView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FingerPaintingView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtils.dpToPx(4));
    }

    public boolean hasChanges() {
        return !paths.isEmpty();
    }

    /** Removes the last stroke; false when there is none. */
    boolean undo() {
        if (paths.isEmpty()) {
            return false;
        }
        paths.remove(paths.size() - 1);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming DOWN is what makes the view receive the MOVE events that follow. DOWN starts a
        // new path at the touch point, and MOVE extends the newest one. UP and other actions
        // return false, so the stroke simply ends at its last MOVE point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            paths.add(new Path());
            paths.get(paths.size() - 1).moveTo(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        } else {
            return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }
}
