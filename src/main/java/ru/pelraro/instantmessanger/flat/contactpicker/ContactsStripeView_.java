/*
 * Completes the strip by assigning its resources and child views, then calling init. Each
 * constructor creates a notifier, and injectViews reads the two dimensions while registering this
 * object with that notifier. When inflation from XML finishes, onFinishInflate inflates the
 * content layout into this view once and fires the notifier, which calls onViewChanged to look up
 * recyclerView and startButton and run init. Android calls onFinishInflate only for views inflated
 * from XML, so an instance built in code gets no child views or init this way.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsStripeView_ extends ContactsStripeView implements OnViewChangedListener {
    private final OnViewChangedNotifier notifier;
    /**
     * Guards against inflating the content twice if onFinishInflate runs again.
     */
    private boolean contentInflated = false;

    public ContactsStripeView_(Context context) {
        super(context);
        this.notifier = new OnViewChangedNotifier();
        this.injectViews();
    }

    public ContactsStripeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.notifier = new OnViewChangedNotifier();
        this.injectViews();
    }

    public ContactsStripeView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.notifier = new OnViewChangedNotifier();
        this.injectViews();
    }

    private void injectViews() {
        // The current notifier is swapped out so registration lands on this instance's notifier,
        // then restored so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        this.itemPadding = resources_.getDimensionPixelSize(2131296545);
        this.itemRadius = resources_.getDimensionPixelSize(2131296528);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.recyclerView = (RecyclerView) hasViews.findViewById(2131689848);
        this.startButton = (TextView) hasViews.findViewById(2131689849);
        // init runs last because it reads the fields assigned just above and in injectViews.
        init();
    }

    @Override
    public final void onFinishInflate() {
        if (!this.contentInflated) {
            this.contentInflated = true;
            inflate(this.getContext(), 2130903125, this);
            this.notifier.notifyViewChanged(this::findViewById);
        }

        super.onFinishInflate();
    }
}
