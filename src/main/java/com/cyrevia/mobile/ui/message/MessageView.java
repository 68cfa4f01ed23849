/*
 * Binds one chat message into a row made of a subclass-supplied content view plus optional parts
 * (date header, sender name with icon, sender avatar, time with delivery status, head avatar,
 * forward button) taken from a shared view pool. Each bindMessage call moves the previous bind's
 * parts into staleParts, inflates only what the new message needs into usedParts, then detaches
 * the stale parts that were not reused, so findPart and the overridden getters return only views
 * of the latest bind. initContentView and initImageLoader must run, and the package-level fields
 * must be set, before the first bind.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.client.common.Recyclable;
import com.cyrevia.mobile.controller.common.CommonController;
import com.cyrevia.mobile.ui.ContactAvatarView;
import com.cyrevia.mobile.ui.contact.ContactBinder;
import com.cyrevia.mobile.utils.DateFormatter;
import com.cyrevia.mobile.utils.ImageUrls;
import com.cyrevia.mobile.utils.TextColorProvider;

import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.main.MessageAnimations;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;
import ru.pelraro.instantmessanger.imageloading.LoadState;
import ru.pelraro.util.AndroidUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.PlatformInfo;

public abstract class MessageView<M extends IMMessage, C extends View & BindableContent<M>> extends MessageLayout implements Recyclable {

    public interface AvatarClickListener {
        void onAvatarClick(IMMessage imMessage);
        boolean onAvatarLongClick(IMMessage imMessage);
    }

    public interface ForwardClickListener {
        void onForwardClick(IMMessage imMessage);
    }

    /**
     * Keeps opacity at 1 from start to end; animateTime starts it on the time view before
     * attaching the real animation, so it causes no visible change itself.
     */
    private static final Animation noOpAnimation = new AlphaAnimation(1, 1);
    /**
     * Formats the date header as day of month and full month name, e.g. "5 March"; the locale is
     * the default one at class-load time, and both formatters are shared by every instance.
     */
    private static final DateFormatter dateFormatter = new DateFormatter(new SimpleDateFormat("d MMMM", Locale.getDefault()));
    private static final DateFormatter timeFormatter = new DateFormatter(AndroidUtils.getTimeFormat());

    CommonController controller;

    /**
     * Both sizes are in pixels: the icon beside the sender name is requested and drawn as an
     * avatarSize square, drawablePadding away from the text.
     */
    private final int drawablePadding = AndroidUtils.dpToPx(2);
    private final int avatarSize = AndroidUtils.dpToPx(12);

    /**
     * Like the other package-level fields here, never assigned in this class; bindMessage reads
     * viewPool, animations, the spacing values, groupedContentWidth, contactBinder and
     * textColorProvider, and initContentView reads minContentHeight, so they must be set first.
     */
    ViewPool viewPool;
    MessageAnimations animations;

    int sameSenderSpacing;
    int groupSpacing;
    int avatarIndent;

    int groupedContentWidth;

    int minContentHeight;
    /**
     * Built by initImageLoader and carries the listener that puts a loaded icon on the name view;
     * null until then.
     */
    private ImageOptions imageLoader;

    ContactBinder contactBinder;

    TextColorProvider textColorProvider;

    /**
     * Contains the parts that were used during the last bind operation.
     */
    private final EnumSet<ContentPart> usedParts = EnumSet.noneOf(ContentPart.class);

    /**
     * Contains the parts, used on the previous (stale) bind operation.
     */
    private final EnumSet<ContentPart> staleParts = EnumSet.noneOf(ContentPart.class);

    /**
     * Loading of the icon shown next to the sender name.
     */
    private LoadState avatarLoadTask;

    /**
     * Message of the most recent completed bind, set only after stale views are removed; null
     * before the first bind. The click listeners and animateTime read it.
     */
    private IMMessage lastMessage;

    private C contentView;
    /**
     * Only reported in the diagnostic bindMessage logs when contentView is null.
     */
    private boolean initialized;
    private AvatarClickListener avatarClickListener;

    /**
     * Reads lastMessage at click time, so a listener attached during an earlier bind still reports
     * the message shown now; without an AvatarClickListener nothing happens.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (avatarClickListener != null) {
                avatarClickListener.onAvatarClick(lastMessage);
            }
        }
    };

    /**
     * Returns false when no AvatarClickListener is set, leaving the long click unconsumed.
     */
    private final View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
            if (avatarClickListener != null) {
                return avatarClickListener.onAvatarLongClick(lastMessage);
            }
            return false;
        }
    };

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cancels the pending sender icon load so a late result cannot decorate a name bound for
     * another message; does nothing when no load is pending.
     */
    private void clearAvatarLoad() {
        if (avatarLoadTask != null) {
            avatarLoadTask.clear();
            avatarLoadTask = null;
        }
    }

    /**
     * Detaches each part used on the previous bind but not on this one; parts used on both stay
     * attached. Example: previous {DATE, TIME, NAME} and current {TIME} remove the DATE and NAME
     * views. A part whose view the pool has no record of is logged and skipped, and staleParts is
     * emptied so the next bind starts clean.
     */
    private void removeStaleViews() {
        for (ContentPart part : staleParts) {
            if (!usedParts.contains(part)) {
                int layoutId = part.layout;
                View child = viewPool.inflatedViews.get(layoutId);
                if (child == null) {
                    DebugUtils.logException(new IllegalStateException("View " + layoutId + " wasn't inflated"));
                    continue;
                }
                removeView(child);
            }
        }
        staleParts.clear();
    }

    /**
     * Records the part as used in this bind and gets its view from the pool with this row as
     * parent; the cast to the caller's expected view type is unchecked.
     */
    private <E extends View> E inflatePart(ContentPart part) {
        usedParts.add(part);
        return (E) viewPool.obtain(this, part.layout);
    }

    /**
     * Maps the grouping position to rounded corners: FIRST rounds the top, LAST the bottom, MIDDLE
     * neither, and NONE or any other value both.
     */
    public static BubbleCorners getCornerType(IMMessage message) {
        switch (message.getGroupingType()) {
            case FIRST: return BubbleCorners.TOP;
            case MIDDLE: return BubbleCorners.NONE;
            case LAST: return BubbleCorners.BOTTOM;
            default : return BubbleCorners.BOTH;
        }
    }

    /**
     * Returns the part's view only if the latest bind used it, otherwise null without touching the
     * pool. Because bindMessage empties usedParts first, during a bind a part is found only after
     * it was inflated earlier in that same bind.
     */
    private <E extends View> E findPart(ContentPart part) {
        if (usedParts.contains(part)) {
            return (E) viewPool.obtain(this, part.layout);
        }
        return null;
    }

    protected abstract C createContentView();

    /**
     * Must run before bindMessage, which otherwise logs and skips the content; the content view
     * wraps its content but is never shorter than minContentHeight.
     */
    final void initContentView() {
        contentView = createContentView();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setMinimumHeight(minContentHeight);
        addView(contentView);
        initialized = true;
    }

    /**
     * Builds the options for sender icon loads. On success the bitmap becomes an avatarSize square
     * at the end side of the NAME view (layout-direction relative on API 17 and later, plain right
     * side before), padded by drawablePadding; if the latest bind no longer uses NAME, the result
     * is logged and dropped.
     */
    @SuppressWarnings("deprecation")
    final void initImageLoader() {
        ImageLoadListener avatarLoadListener = new ImageLoadListener() {
            @Override
            public final void onFailed() {
            }

            @Override
            public final void onLoaded(Bitmap loadedObject, boolean fromCache) {
                TextView nameView = findPart(ContentPart.NAME);
                if (nameView == null) {
                    DebugUtils.logException(new IllegalStateException("NAME was hidden but honor image loading was not cancelled"));
                } else {
                    BitmapDrawable icon = new BitmapDrawable(getResources(), loadedObject);
                    icon.setBounds(0, 0, avatarSize, avatarSize);
                    if (PlatformInfo.isJellyBeanMr1OrLater()) {
                        nameView.setCompoundDrawablesRelative(null, null, icon, null);
                    } else {
                        nameView.setCompoundDrawables(null, null, icon, null);
                    }
                    nameView.setCompoundDrawablePadding(drawablePadding);
                }
            }

            @Override
            public final void onStarted() {
            }
        };
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.listener = avatarLoadListener;
        builder.context = getContext();
        imageLoader = builder.build();
    }

    /**
     * Does nothing when the latest bind has no TIME part. A failed message has its time animation
     * cleared; otherwise a given animation is attached after the no-op one is started, and a null
     * one clears any animation still set.
     */
    public final void animateTime(Animation animation) {
        View timeWrapper = findPart(ContentPart.TIME);
        if (timeWrapper == null) return;

        IMMessage message = getLastMessage();
        if (message != null && message.getDeliveryStatus() == DeliveryStatus.FAILED) {
            timeWrapper.clearAnimation();
        } else if (animation != null) {
            timeWrapper.startAnimation(noOpAnimation);
            timeWrapper.setAnimation(animation);
        } else if (timeWrapper.getAnimation() != null) {
            timeWrapper.clearAnimation();
        }
    }

    /**
     * Order matters: old parts become stale first, each part this message needs is then inflated
     * into usedParts, and stale parts are detached only at the end, so a part needed by both binds
     * is not removed.
     */
    public final void bindMessage(final M current, IMMessage previous, boolean showHead) {
        // "Used" to "stale" and clean "used"
        staleParts.addAll(usedParts);
        usedParts.clear();

        C content = getContentView();
        // contentView is null until initContentView runs; that case is logged with the class name
        // and the rest of the row is still bound.
        if (content != null) {
            content.bind(current);
        } else {
            DebugUtils.logException(new RuntimeException("content == null",
                    new RuntimeException("wasInit = " + initialized + ", class " + this.getClass().getSimpleName())));
        }

        boolean isGrouped = current.getGroupingType() != IMMessage.GroupingType.NONE;

        // Grouped messages get groupedContentWidth; ungrouped ones get 0.
        setFixedContentWidth(isGrouped ? groupedContentWidth : 0);

        boolean sameDay = false;
        if (previous != null) {
            // Days are whole multiples of 86,400,000 ms of the local timestamp, so 90,000,000 and
            // 170,000,000 both give day 1 while 172,800,000 gives day 2. With no previous message
            // sameDay stays false and the date header is shown.
            final long localDay = TimeUnit.DAYS.toMillis(1);
            long currentDay = current.getLocalTimestamp() / localDay;
            long previousDay = previous.getLocalTimestamp() / localDay;

            sameDay = currentDay == previousDay;
        }

        boolean showDate = false;
        if (!sameDay) {
            TextView dateView = inflatePart(ContentPart.DATE);

            final long localTimestamp = current.getLocalTimestamp();
            dateView.setText(dateFormatter.format(localTimestamp));
            dateView.setTextColor(textColorProvider.getTextColor(getContext()));

            showDate = true;
        }

        int avatarPadding = 0;

        // Service messages are centred and get no time, name or avatar part; since TIME is not
        // inflated for them, setAlignment finds no time view to adjust.
        if (current.getContentType() == MessageType.SERVICE) {
            setAlignment(Alignment.CENTER);
        } else {
            // Only FIRST or ungrouped messages show the time; MIDDLE and LAST messages of a group
            // show none.
            boolean showTime = current.getGroupingType() == IMMessage.GroupingType.FIRST
                    || current.getGroupingType() == IMMessage.GroupingType.NONE;
            if (showTime) {
                TextView timeView =
                        MessageView.this.inflatePart(ContentPart.TIME);

                final long localTimestamp = current.getLocalTimestamp();
                timeView.setText(timeFormatter.format(localTimestamp));
                timeView.setTextColor(textColorProvider.getTextColor(getContext()));

                // Puts the delivery status icon at the start side of the view returned for TIME,
                // relative to layout direction on API 17 and later.
                TextView statusView = inflatePart(ContentPart.TIME);
                if (PlatformInfo.isJellyBeanMr1OrLater()) {
                    statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(current.getDeliveryStatus().getIconResId(), 0, 0, 0);
                } else {
                    statusView.setCompoundDrawablesWithIntrinsicBounds(current.getDeliveryStatus().getIconResId(), 0, 0, 0);
                }
            }
            if (current.isIncoming()) {
                if (current.isMultichat()) {
                    // Any icon load from an earlier bind of this row is cancelled first, whether
                    // or not a name is shown again.
                    clearAvatarLoad();
                    // The sender counts as repeated only if a previous non-service message has an
                    // equal sender; a repeated sender with no new date header gets no name or
                    // avatar, only avatarIndent padding on the start side.
                    boolean sameSender = previous != null && previous.getContentType() != MessageType.SERVICE &&
                            current.getSender().equals(previous.getSender());
                    if (sameSender && !showDate) {
                        avatarPadding = avatarIndent;
                    } else {
                        TextView nameView = inflatePart(ContentPart.NAME);
                        nameView.setText(current.getFullSenderName());
                        nameView.setTextColor(textColorProvider.getTextColor(getContext()));

                        TextView statusView = inflatePart(ContentPart.NAME);
                        IMContact sender = current.getContact().getProfile().findContact(current.getSenderId());
                        // With no sender found or empty about text, the name loses any earlier
                        // icon; otherwise the about text is turned into an image URL and loaded at
                        // avatarSize, and the listener from initImageLoader applies the result.
                        if (sender == null || TextUtils.isEmpty(sender.getAboutText())) {
                            if (PlatformInfo.isJellyBeanMr1OrLater()) {
                                statusView.setCompoundDrawablesRelative(null, null, null, null);
                            } else {
                                statusView.setCompoundDrawables(null, null, null, null);
                            }
                            clearAvatarLoad();
                        } else {
                            String url = ImageUrls.getUrl(sender.getAboutText());
                            avatarLoadTask = App.getImageLoader().load(url, avatarSize, avatarSize, imageLoader);
                        }

                        // The avatar forwards clicks and long clicks to the AvatarClickListener
                        // through the shared listeners.
                        ContactAvatarView avatarView = inflatePart(ContentPart.AVATAR);
                        ICQContact senderContact = current.getContact().getProfile().findOrCreateContact(current.getSenderId(), null, true);
                        contactBinder.bind(senderContact, avatarView.getContactListener());
                        avatarView.setOnClickListener(clickListener);
                        avatarView.setOnLongClickListener(longClickListener);
                    }
                }
                setAlignment(Alignment.LEFT);
            } else {
                setAlignment(Alignment.RIGHT);
            }
        }

        // Spacing: a date header or a service message on either side gives groupSpacing, the first
        // message of a list 0. Between two regular messages a change of direction gives
        // groupSpacing; a different or missing group gives sameSenderSpacing when incoming, and
        // when outgoing sameSenderSpacing only if sender ids match; the same group gives 0. Groups
        // are compared by reference.
        int spacing;
        if (showDate) {
            spacing = groupSpacing;
        } else if (previous == null) {
            spacing = 0;
        } else if (current.getContentType() != MessageType.SERVICE &&
                previous.getContentType() != MessageType.SERVICE) {
            if (current.isIncoming() != previous.isIncoming()) {
                spacing = groupSpacing;
            } else if (current.getGroup() != previous.getGroup() || current.getGroup() == null) {
                if (current.isIncoming()) {
                    spacing = sameSenderSpacing;
                } else {
                    spacing = current.getSenderId().equals(previous.getSenderId()) ? sameSenderSpacing : groupSpacing;
                }
            } else {
                spacing = 0;
            }
        } else {
            spacing = groupSpacing;
        }
        // rtl is inherited; the avatar indent goes on the right in right-to-left layouts and on
        // the left otherwise, with spacing always on top.
        if (rtl) {
            setPadding(0, spacing, avatarPadding, 0);
        } else {
            setPadding(avatarPadding, spacing, 0, 0);
        }

        if (showHead) {
            // Bound to current.getContact(), not to the sender id used for the AVATAR part.
            ContactAvatarView avatarView = inflatePart(ContentPart.HEAD);
            contactBinder.bind(current.getContact(), avatarView.getContactListener());
        }

        // Subclasses opt into a forward button by overriding createForwardListener; with null
        // nothing is inflated, so a FORWARD view from the previous bind is removed as stale. The
        // click handler captures this bind's message.
        final ForwardClickListener forwardListener = createForwardListener(current);
        if (forwardListener != null) {
            ((ImageView) inflatePart(ContentPart.FORWARD)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    forwardListener.onForwardClick(current);
                }
            });
        }

        //data filling is finished, removing stale views
        removeStaleViews();
        // Set after all parts are in place; animateTime below reads it to check for a failed
        // delivery.
        lastMessage = current;

        // Animates the time only when animations are enabled for this context, otherwise passes
        // MessageAnimations.NO_ANIMATION.
        animateTime(AndroidUtils.isAnimationEnabled(getContext()) ? animations.timeAnimation : MessageAnimations.NO_ANIMATION);
    }

    /**
     * Default adds no forward button; see bindMessage.
     */
    protected ForwardClickListener createForwardListener(IMMessage message) {
        return null;
    }

    /**
     * The part getters return a view only while the latest bind uses that part, otherwise null.
     */
    @Override
    protected final View getAvatarView() {
        return findPart(ContentPart.AVATAR);
    }

    /**
     * @return The view containing the content of the message
     */
    @Override
    public final C getContentView() {
        return contentView;
    }

    @Override
    protected final View getDateView() {
        return findPart(ContentPart.DATE);
    }

    @Override
    protected final View getForwardView() {
        return findPart(ContentPart.FORWARD);
    }

    @Override
    protected final View getHeadView() {
        return findPart(ContentPart.HEAD);
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    protected final View getNameView() {
        return findPart(ContentPart.NAME);
    }

    @Override
    protected final View getTimeView() {
        return findPart(ContentPart.TIME);
    }

    @Override
    public final void recycle() {
        contentView.recycle();
        clearAvatarLoad();
    }

    /**
     * Time text goes to the start for LEFT and to the end for both RIGHT and CENTER, and only when
     * TIME was already inflated in the current bind.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void setAlignment(final Alignment alignment) {
        super.setAlignment(alignment);
        TextView timeView = findPart(ContentPart.TIME);
        if (timeView != null) {
            timeView.setGravity(alignment == Alignment.LEFT ? Gravity.START : Gravity.END);
        }
    }

    /**
     * May be null, in which case avatar clicks are ignored.
     */
    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    /**
     * Each constant carries the layout key handed to viewPool.obtain; removeStaleViews uses the
     * same key to look up the inflated view in viewPool.inflatedViews.
     */
    private enum ContentPart {
        DATE(2130903206),
        NAME(2130903209),
        AVATAR(2130903205),
        TIME(2130903210),
        HEAD(2130903208),
        FORWARD(2130903207);

        int layout;

        ContentPart(int layout) {
            this.layout = layout;
        }
    }
}
