/*
 * Robolectric tests that build small view trees by hand, drive measuring, touch or inset dispatch
 * on them directly, and check what each layout widget does. They cover hiding tagged children when
 * the content overflows, reporting a scroll and then its stop, fitting the last child into the
 * room that is left, and filtering window insets. The exactly and fixed helpers give every test
 * exact measure specs and fixed-height children, so each expected size is a known number of
 * pixels.
 */
package ru.pelraro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The layout widgets' own behaviour on views made here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * An EXACTLY spec forces the measured size, so the assertions can compare against fixed pixel
     * values.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Adds a full-width child of a fixed pixel height; LinearLayout.LayoutParams let it sit in a
     * vertical LinearLayout, including a PreviewLayout.
     */
    private View fixed(ViewGroup parent, int height) {
        View view = new View(context);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Test
    public void matchLayoutHidesTaggedViewsWhenTheContentDoesNotFit() {
        MatchLayout layout = new MatchLayout(context, null);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        View logo = fixed(column, 100);
        logo.setTag("hideToMatch");
        fixed(column, 150);
        layout.addView(column);
        // Called by hand because onFinishInflate normally runs only after inflating from XML, and
        // this layout is built in code.
        layout.onFinishInflate();

        // The content is 100 + 150 = 250 px. At 300 it fits and the logo stays; at 200 it
        // overflows and the logo goes; at 250 it fits exactly again, so the hiding is undone once
        // there is room.
        layout.measure(exactly(200), exactly(300));
        assertEquals(View.VISIBLE, logo.getVisibility());
        layout.measure(exactly(200), exactly(200));
        assertEquals(View.GONE, logo.getVisibility());
        layout.measure(exactly(200), exactly(250));
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void observableScrollViewReportsScrolledAndThenStopped() {
        // A set-up activity gives the scroll view a window, and the stop report only arrives when
        // the main looper runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObservableScrollView scroll = new ObservableScrollView(context);
        View content = new View(context);
        // 1000 px of content in a 200 px viewport leaves 800 px to scroll.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(100, 200));
        // Measured and laid out by hand so the viewport is exactly 100 by 200 before the touch
        // events arrive.
        scroll.measure(exactly(100), exactly(200));
        scroll.layout(0, 0, 100, 200);
        final List<String> reports = new ArrayList<>();
        scroll.setScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrolled() {
                reports.add("scrolled");
            }

            @Override
            public void onScrollStopped() {
                reports.add("stopped");
            }
        });

        // The finger drags up 100 px, from y 150 to 50, over 500 ms, and the up event ends the
        // gesture.
        long time = SystemClock.uptimeMillis();
        scroll.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 150, 0));
        scroll.onTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, 50, 50, 0));
        scroll.onTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        // A scroll is reported during the gesture, but no stop yet. The stop only comes after the
        // main looper has run for 100 ms, so it is sent late and not straight from the up event.
        assertEquals("scrolled", reports.get(0));
        assertEquals(false, reports.contains("stopped"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("stopped", reports.get(reports.size() - 1));
    }

    @Test
    public void previewLayoutGivesTheLastChildTheRoomLeft() {
        PreviewLayout layout = new PreviewLayout(context, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A 400 px child leaves 600 - 400 = 200 px for the last one.
        fixed(layout, 400);
        // Asks for 500 px; resolveSizeAndState cuts that to whatever the given spec allows, which
        // shows the spec PreviewLayout passes.
        View last = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(100, resolveSizeAndState(500, heightMeasureSpec, 0));
            }
        };
        layout.addView(last, new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.measure(exactly(100), exactly(600));
        assertEquals(600, layout.getMeasuredHeight());
        // Comparing with the state bits included proves the spec was EXACTLY 200. An AT_MOST 200
        // spec would have added MEASURED_STATE_TOO_SMALL to the 500 px request.
        assertEquals(200, last.getMeasuredHeightAndState());
    }

    @Test
    public void scrimInsetsLayoutPassesOnlyTheBottomInset() {
        HackedScrimInsetsFrameLayout layout = new HackedScrimInsetsFrameLayout(context);
        View child = new View(context);
        layout.addView(child);
        // A one-element array lets the anonymous listener hand the insets back to the test.
        final WindowInsets[] passed = new WindowInsets[1];
        child.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                passed[0] = insets;
                return insets;
            }
        });

        // Insets of 10, 20, 30 and 40 (left, top, right, bottom) go in; the child must see only
        // the bottom 40, with the other sides zeroed.
        layout.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build());
        assertEquals(Insets.of(0, 0, 0, 40), passed[0].getSystemWindowInsets());
    }
}
