/*
 * Editing canvas that stacks stickers, finger painting, text, a swipeable badge strip and a color
 * picker as full-size children, with later children drawn on top. Touches arrive two ways. While
 * attached, a listener registered on the hosting ChatActivity routes gestures to the text and
 * sticker layers. onTouchEvent handles the color picker, painting mode and left or right swipes.
 * setBadges fills the strip with a leading EMPTY entry that scrollToBadge skips, and hasChanges
 * combines the state of every layer.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cyrevia.mobile.client.util.Proxies;
import com.cyrevia.mobile.photoeditor.badges.Badge;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.util.PlatformInfo;

public class PhotoEditorView extends FrameLayout {


    /**
     * A single MATCH_PARENT params object is shared by every child, so all layers cover the whole
     * view.
     */
    private final FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    FingerPaintingView paintingView;
    StickerView stickerView;
    ColorPickerView colorPickerView;
    public TextContainer textContainer;
    GeoBadgesView badgesView;

    private Subscription touchRegistration;

    /**
     * Tracks whether the badge strip is at rest. The strip's scroll listener keeps it current, and
     * the activity touch listener reads it.
     */
    private boolean badgesIdle = true;

    /**
     * When false, onTouchEvent runs swipe detection. When true, events fall through to
     * FrameLayout's default handling.
     */
    public boolean locked;
    boolean paintingMode;

    private PhotoEditorController.SwipeListener swipeListener;
    private float downX, downY;
    private int swipeThreshold;

    public PhotoEditorView(Context context) {
        super(context);
        initChildren();
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren();
    }

    private void initChildren() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // A swipe must travel more than a quarter of the screen width, for example 270 px on a
        // screen 1080 px wide.
        swipeThreshold = width / 4;

        swipeListener = Proxies.empty(PhotoEditorController.SwipeListener.class);

        stickerView = new StickerView(getContext());
        addView(stickerView, childLayoutParams);

        paintingView = new FingerPaintingView(getContext());
        addView(paintingView, childLayoutParams);

        textContainer = new TextContainer(getContext());
        // Showing the picker clears its hidden flag and makes it visible; hiding sets the flag and
        // makes it invisible.
        textContainer.setShowColorPickerListener(new TextContainer.ShowColorPickerListener() {
            @Override
            public void onShowColorPicker() {
                colorPickerView.setHidden(false);
                colorPickerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideColorPicker() {
                colorPickerView.setHidden(true);
                colorPickerView.setVisibility(INVISIBLE);
            }
        });
        addView(textContainer, childLayoutParams);

        badgesView = new GeoBadgesView(getContext());
        badgesView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        badgesView.setHasFixedSize(true);
        badgesView.setSinglePageFling(true);
        badgesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                badgesIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        // Where layout direction is supported, the strip is forced left to right so page order
        // does not flip in right-to-left locales.
        if (PlatformInfo.supportsLayoutDirection()) {
            badgesView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The strip starts on its default single-EMPTY adapter until setBadges supplies real
        // badges.
        badgesView.refreshAdapter();
        addView(badgesView, childLayoutParams);

        colorPickerView = new ColorPickerView(getContext());
        // Added last, so it is drawn above every other layer, but it starts invisible.
        colorPickerView.setVisibility(INVISIBLE);
        addView(colorPickerView, childLayoutParams);
    }

    final Rect visibleRect = new Rect();
    /**
     * Depth-first search for an ImageButton, or a view tagged "tag_click", whose on-screen visible
     * rectangle contains (x, y). It returns null for this editor view itself, so its own layers
     * are never searched. visibleRect is reused and emptied before each measurement.
     */
    private View findTouchedButton(View view, int x, int y) {
        if (view == PhotoEditorView.this) {
            return null;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = findTouchedButton(group.getChildAt(i), x, y);
                if (child != null) return child;
            }
            return null;
        } else if (view instanceof ImageButton) {
            visibleRect.setEmpty();
            view.getGlobalVisibleRect(visibleRect);
            return visibleRect.contains(x, y) ? view : null;
        } else if ("tag_click".equals(view.getTag())) {
            visibleRect.setEmpty();
            view.getGlobalVisibleRect(visibleRect);
            return visibleRect.contains(x, y) ? view : null;
        }
        return null;
    }

    public final void scrollToBadge() {
        if (badgesView.getAdapter().getItemCount() != 0) {
            // Position 1 is the first real badge, because setBadges puts an EMPTY entry at
            // position 0.
            badgesView.smoothScrollToPosition(1);
        }
    }

    public final boolean isUnlocked() {
        return !this.locked;
    }

    public final boolean hasChanges() {
        // Any layer with changes counts. A current badge that is not null, EMPTY or PERMISSION
        // also counts.
        return paintingView.hasChanges()
                || stickerView.hasChanges()
                || textContainer.hasChanges()
                || GeoBadgesView.isValidBadge(badgesView.getCurrentBadge());
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
        badgesView.setLayoutFrozen(!locked);
    }

    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }

    public GeoBadgesView getGeoBadgesView() {
        return badgesView;
    }

    public FingerPaintingView getPaintingView() {
        return paintingView;
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    public TextContainer getTextContainer() {
        return textContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Precondition: the context must be a ChatActivity, otherwise this cast throws.
        ChatActivity activity = (ChatActivity) getContext();

        touchRegistration = activity.addOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In painting mode the listener leaves every event alone.
                if (paintingMode) {
                    return false;
                }
                // While the badge strip is scrolling, non-move events still reach the text
                // container (with taps turned off) and the sticker view, so their gesture state
                // sees downs, ups and cancels. The event is never consumed on this path.
                if (!badgesIdle) {
                    if (event.getAction() != MotionEvent.ACTION_MOVE) {
                        textContainer.setHandleTaps(false);
                        textContainer.onTouchEvent(event);
                        textContainer.setHandleTaps(true);
                        stickerView.onTouchEvent(event);
                    }
                    return false;
                }
                // A down over a button is not taken, so the button itself receives the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View touchedButton = findTouchedButton(v, (int) event.getX(), (int) event.getY());
                    if (touchedButton != null) {
                        return false;
                    }
                }
                // The text container gets the first claim. If it consumes the event, every other
                // layer receives a synthetic ACTION_CANCEL at the same point so no half-started
                // gesture is left behind. The obtained event is recycled once it has been
                // dispatched.
                boolean result = textContainer.onTouchEvent(event);
                if (result) {
                    MotionEvent cancel = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
                    paintingView.dispatchTouchEvent(cancel);
                    colorPickerView.dispatchTouchEvent(cancel);
                    stickerView.dispatchTouchEvent(cancel);
                    badgesView.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return result;
                }

                // Stickers are tried second and get the same cancel handling. Their result is
                // returned whether or not they consumed the event.
                result = stickerView.onTouchEvent(event);
                if (result) {
                    MotionEvent cancel = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
                    paintingView.dispatchTouchEvent(cancel);
                    colorPickerView.dispatchTouchEvent(cancel);
                    textContainer.dispatchTouchEvent(cancel);
                    badgesView.dispatchTouchEvent(cancel);
                    cancel.recycle();

                }
                return result;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Nulling the field after unregister keeps a second detach from unregistering again.
        if (touchRegistration != null) {
            touchRegistration.unregister();
            touchRegistration = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // An enabled color picker sees every event first and wins if it consumes it.
        if (colorPickerView.isEnabled()) {
            consumed = colorPickerView.onTouchEvent(event);
            if (consumed) return consumed;
        }
        if (paintingMode) {
            return paintingView.onTouchEvent(event);
        }
        if (!locked) {
            float x;
            float y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Consuming the down is what lets this view receive the matching up.
                    consumed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    x = event.getX();
                    y = event.getY();

                    // Example with a threshold of 270: down at (800, 500) and up at (400, 520)
                    // give a horizontal distance of 400. That is larger than the vertical 20 and
                    // larger than the threshold, and 800 - 400 is positive, so onSwipeLeft fires.
                    // Equal distances, or moves shorter than the threshold, fire nothing.
                    if (Math.abs(downX - x) > Math.abs(downY - y)) {
                        if (Math.abs(downX - x) > swipeThreshold) {
                            if (downX - x < 0) {
                                swipeListener.onSwipeRight();
                                consumed = true;
                            } else if (downX - x > 0) {
                                swipeListener.onSwipeLeft();
                                consumed = true;
                            }
                        }
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
            return consumed;
        }
        return super.onTouchEvent(event);
    }

    public final void setBadges(List<Badge> badges) {
        // An empty list restores the strip's default single-EMPTY adapter.
        if (badges.isEmpty()) {
            this.badgesView.refreshAdapter();
            return;
        }
        int size = badges.size() + 1;//additional padding element at begin
        ArrayList<Badge> badgeList = new ArrayList<>(size);

        ImageOptions.ImageOptionsBuilder optionsBuilder = ImageOptions.builder();
        optionsBuilder.context = getContext();
        ImageOptions options = optionsBuilder.build();

        // A single badge b becomes EMPTY, b, EMPTY, b, which is four entries. Three badges become
        // EMPTY followed by the three, also four entries. Every badge image is preloaded with
        // options built from this view's context.
        if (badges.size() == 1) {
            Badge b = badges.get(0);
            App.getImageLoader().preload(b.getImageUrl(), options);
            badgeList.add(Badge.EMPTY);
            badgeList.add(b);
            badgeList.add(Badge.EMPTY);
            badgeList.add(b);
        } else {
            badgeList.add(Badge.EMPTY);
            for (Badge b : badges) {
                App.getImageLoader().preload(b.getImageUrl(), options);
                badgeList.add(b);
            }
        }

        BadgeAdapter adapter = new BadgeAdapter(badgeList);
        // Same swap as GeoBadgesView.refreshAdapter, but with the new adapter. The frozen flag is
        // set again after the swap.
        final boolean locked = this.badgesView.isLayoutFrozen();
        // swap in the adapter, keeping the current frozen state
        this.badgesView.swapAdapter(adapter, false);
        this.badgesView.setLayoutFrozen(locked);
    }

    public void setSwipeListener(PhotoEditorController.SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
