/*
 * Extends the support DrawerLayout with settings it does not expose. Edge size and touch slop are
 * written by reflection into the private fields of both the left and the right ViewDragHelper. The
 * peek is suppressed by swallowing delayed posts of PEEK_DELAY. Drawers can be found or closed by
 * a gravity that is resolved against the layout direction.
 */
package ru.pelraro.widget.drawerlayout;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * The support drawer layout with a settable edge size and touch slop, a peek that can be turned
 * off, and drawer lookups by gravity.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    /** The delay of the support layout's peek at a drawer when its edge is held. */
    private static final long PEEK_DELAY = 160;
    private boolean peekEnabled = true;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdgeSize(int size) {
        // Affects both edges; throws IllegalStateException if the reflected fields are not found.
        setDraggersField("mEdgeSize", size);
    }

    public void setTouchSlop(int slop) {
        setDraggersField("mTouchSlop", slop);
    }

    public void setPeekEnabled(boolean enabled) {
        peekEnabled = enabled;
    }

    /** Without peek, the support layout's delayed peek is not posted. */
    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // && binds before ||. While peek is off, a post delayed by exactly PEEK_DELAY ms is
        // reported as posted without being queued. With peek on, or with any other delay, the
        // normal post runs.
        return !peekEnabled && delayMillis == PEEK_DELAY || super.postDelayed(action, delayMillis);
    }

    public void setDrawerClosed(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer != null) {
            // Closes without animation, since the second argument is false.
            closeDrawer(drawer, false);
        }
    }

    /** The child drawer at the absolute side of gravity, or null. */
    public View findDrawerWithGravity(int gravity) {
        // START and END are turned into LEFT or RIGHT using the current layout direction, and only
        // the horizontal bits are compared. For example, START in a right-to-left layout matches a
        // child whose gravity is RIGHT. The first matching child in child order wins.
        int side = GravityCompat.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((android.support.v4.widget.DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            if ((GravityCompat.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child;
            }
        }
        return null;
    }

    public static String gravityToString(int gravity) {
        // LEFT is tested first. Gravity.START contains the LEFT bits and prints LEFT, while
        // CENTER_HORIZONTAL (0x1) matches neither mask and prints as "1".
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "RIGHT";
        }
        return Integer.toHexString(gravity);
    }

    /**
     * Looks up the named int field of ViewDragHelper once, then sets it on both draggers held by
     * the support DrawerLayout. Any lookup or access failure becomes an IllegalStateException.
     */
    private void setDraggersField(String name, int value) {
        try {
            Field field = ViewDragHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            for (String dragger : new String[] {"mLeftDragger", "mRightDragger"}) {
                Field owner = android.support.v4.widget.DrawerLayout.class.getDeclaredField(dragger);
                owner.setAccessible(true);
                field.setInt(owner.get(this), value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A full-height drawer of the given width at the side of gravity. */
    public static class LayoutParams extends android.support.v4.widget.DrawerLayout.LayoutParams {
        public LayoutParams(int width, int gravity) {
            super(width, MATCH_PARENT, gravity);
        }
    }
}
