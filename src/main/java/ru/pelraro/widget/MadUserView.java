/*
 * Base view with rows for linking a phone number and a Facebook account, each with a switch that
 * shows whether the account is linked. Subclasses decide which rows are supported. init inflates
 * the layout and hides everything when accounts are disabled or no row is supported; otherwise it
 * binds the switches and adds a bottom divider. Touching a row flips its switch, and for an
 * unlinked account it logs a statistics event and starts the attach flow on the host activity
 * after 250 ms. While attached, the view listens for account changes and refreshes the switches
 * from the account rules.
 */
package ru.pelraro.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyrevia.mobile.client.util.ListenerUtils;
import com.cyrevia.mobile.controller.account.AccountController;

import ru.pelraro.R;
import ru.pelraro.core.AppComponents;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.toolkit.threads.TaskExecutor;
import ru.pelraro.util.ColorResolver;
import ru.pelraro.util.AndroidUtils;

public abstract class MadUserView extends LinearLayout {

    /**
     * Read once, when the class is loaded, from the app's package manager.
     */
    static final boolean hasTelephony = App.getInstance()
            .getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

    /**
     * Becomes true only when init finds the view should be shown. A view hidden in init keeps it
     * false.
     */
    public boolean initialized;

    private ViewGroup container;
    private View phoneRow;
    private View facebookRow;

    /**
     * True from onUpdateStarted until onUpdateFinished or onUpdateFailed. Only
     * updateFacebookSwitch checks it.
     */
    private boolean updatesPaused = false;
    private AccountController accountController;
    private Subscription accountSubscription;

    /**
     * Stays null for a row that is not supported, or when init hid the view, which is why the
     * update methods check for null.
     */
    public SwitchCompat phoneSwitch;
    public SwitchCompat facebookSwitch;

    /**
     * Called from the base constructor through init, before subclass fields are initialised, so
     * implementations may rely only on static or constant values.
     */
    protected abstract boolean isPhoneSupported();
    protected abstract boolean isFacebookSupported();

    private View dividerView;
    private boolean showBottomDivider = true;


    public MadUserView(Context context) {
        super(context);
        init(context);
    }

    public MadUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void init(final Context context) {
        setOrientation(VERTICAL);
        // The layout is inflated without attaching and then added, so the container comes first
        // and the divider added later sits below it.
        container = (ViewGroup) AndroidUtils.inflateWithGroupAndAttach(context, R.layout.mad_user_view, this, false);
        addView(container);

        accountController = AccountController.getInstance(context, false);

        // The early return leaves the rows, the switches and dividerView null.
        if (!shouldShow()) {
            hide();
            return;
        } else {
            initialized = true;
        }

        phoneRow = findViewById(R.id.phone);
        facebookRow = findViewById(R.id.facebook);

        bindSwitches();

        dividerView = new View(context);
        // The divider is 1 dp tall, with a left margin from the horizontal margin dimension, 8 dp
        // above and 10 dp below.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(1));
        params.setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen.main_content_horizontal_margin), AndroidUtils.dpToPx(8), 0, AndroidUtils.dpToPx(10));
        dividerView.setLayoutParams(params);
        int colorHint = ColorResolver.resolveColor(context, R.attr.primaryText, R.color.accounts_divider);
        dividerView.setBackgroundColor(colorHint);
        addView(dividerView);
    }

    /**
     * Runs in init and again on every attach, so the switches are re-read from the account rules
     * each time. A row that is not supported is set to gone.
     */
    private void bindSwitches() {
        if (isFacebookSupported()) {
            facebookSwitch = findViewById(R.id.facebook_switch);
            updateFacebookSwitch();
            // The same listener is set on the switch, its container and the toggle view, so a
            // touch anywhere in the row reaches it.
            facebookSwitch.setOnTouchListener(touchListener);
            findViewById(R.id.facebook_container).setOnTouchListener(touchListener);
            findViewById(R.id.toggle_facebook).setOnTouchListener(touchListener);
        } else {
            AndroidUtils.setVisibleOrGone(facebookRow, false);
        }

        if (isPhoneSupported()) {
            phoneSwitch = findViewById(R.id.phone_switch);
            updatePhoneSwitch();
            phoneSwitch.setOnTouchListener(touchListener);
            findViewById(R.id.phone_container).setOnTouchListener(touchListener);
            findViewById(R.id.toggle_phone).setOnTouchListener(touchListener);
        } else {
            AndroidUtils.setVisibleOrGone(phoneRow, false);
        }
    }

    /**
     * While voice is not allowed, every touch is consumed with a toast, so no switch can change.
     * ACTION_UP on a switch flips it and consumes the event. ACTION_DOWN on a container or toggle
     * flips the matching switch.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!App.isVoiceAllowed()) {
                Toast.makeText(getContext(), R.string.calls_are_disabled, Toast.LENGTH_SHORT).show();
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP && v instanceof SwitchCompat) {
                final SwitchCompat toggle = (SwitchCompat) v;
                return handleSwitcherClick(toggle);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.toggle_phone || v.getId() == R.id.phone_container) {
                    handleSwitcherClick(phoneSwitch);
                } else if (v.getId() == R.id.toggle_facebook || v.getId() == R.id.facebook_container) {
                    handleSwitcherClick(facebookSwitch);
                }
            }
            return false;
        }

        private boolean handleSwitcherClick(SwitchCompat toggle) {
            // The switch is set to the opposite of its state unless handleSwitchToggle overrides
            // it. For example, when the phone is already linked, the result is true.
            final boolean checked = !toggle.isChecked();
            toggle.setChecked(handleSwitchToggle(toggle, checked));
            return true;
        }
    };

    /**
     * Returns the checked state to show. A linked account always returns true, so it cannot be
     * switched off here. An unlinked account returns the requested value whether or not an
     * activity was found, until the update methods reset the switch from the account rules.
     */
    private boolean handleSwitchToggle(SwitchCompat toggle, boolean checked) {
        if (toggle.getId() == R.id.phone_switch) {
            if (AppComponents.accountRules.isPhoneLinked()) {
                return true;
            } else {
                Statistics.EventSender.sendEvent(StatEvent.MadUserView_attachphone_click);
                // Null when no activity is found for the context, in which case no attach flow
                // starts.
                final Activity activity = AndroidUtils.getActivity(getContext());
                if (activity != null) {
                    TaskExecutor.executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            accountController.attachPhone(activity);
                        }
                    }, 250L);
                    return checked;
                }

                return checked;
            }
        } else if (toggle.getId() == R.id.facebook_switch) {
            if (AppComponents.accountRules.isFacebookLinked()) {
                return true;
            } else {
                Statistics.EventSender.sendEvent(StatEvent.MadUserView_facebook_click);
                // The host activity must be a FragmentActivity, or this cast throws.
                final FragmentActivity activity = (FragmentActivity) AndroidUtils.getActivity(getContext());
                if (activity != null) {
                    TaskExecutor.executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            accountController.attachFacebook(activity);
                        }
                    }, 250L);
                    return checked;
                }

                return checked;
            }
        }

        // A switch with any other id keeps the requested value.
        return checked;
    }

    /**
     * Skipped while an account update runs or the switch is unbound. Otherwise the switch mirrors
     * the linked state and is disabled once the account is linked.
     */
    public final void updateFacebookSwitch() {
        if (updatesPaused || facebookSwitch == null) {
            return;
        }

        boolean linked = AppComponents.accountRules.isFacebookLinked();
        facebookSwitch.setChecked(linked);
        facebookSwitch.setEnabled(!linked);
    }

    /**
     * Unlike the Facebook variant, this ignores updatesPaused.
     */
    public final void updatePhoneSwitch() {
        if (phoneSwitch == null) {
            return;
        }

        boolean linked = AppComponents.accountRules.isPhoneLinked();
        phoneSwitch.setChecked(linked);
        phoneSwitch.setEnabled(!linked);
    }

    /**
     * Needs accounts enabled and at least one supported row.
     */
    public final boolean shouldShow() {
        return AppComponents.accountRules.isAccountsEnabled()
                && (isPhoneSupported() || isFacebookSupported());
    }

    /**
     * Both this view and the inflated container are set to gone.
     */
    public final void hide() {
        setVisibility(View.GONE);
        if (container != null) {
            container.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // shouldShow is checked again because the account rules are read anew on every attach.
        if (!shouldShow()) {
            return;
        }

        bindSwitches();
        // The subscription is kept so onDetachedFromWindow can unregister it. Each attach
        // registers a new listener.
        accountSubscription = accountController.addListener(ListenerUtils.subscribe(AccountController.AccountListener.class, new AccountController.AccountListener() {
            @Override
            public void onAccountsChanged() {
                // On an account change the phone switch is refreshed. If the phone is no longer
                // supported, its row is hidden, and the whole view is hidden once nothing is left
                // to show.
                updatePhoneSwitch();
                if (!isPhoneSupported()) {
                    AndroidUtils.setVisibleOrGone(phoneRow, false);
                    if (!shouldShow()) {
                        hide();
                    }
                }
            }

            @Override
            public void onUpdateStarted() {
                updatesPaused = true;
            }

            @Override
            public void onUpdateFinished() {
                // When the update ends, the Facebook switch is refreshed, and its row is hidden if
                // it is no longer supported.
                updatesPaused = false;
                updateFacebookSwitch();
                if (!isFacebookSupported()) {
                    AndroidUtils.setVisibleOrGone(facebookRow, false);
                }
            }

            @Override
            public void onUpdateFailed() {
                // A failed update also resumes updates and resets the Facebook switch from the
                // account rules, undoing any flip made by a touch.
                updatesPaused = false;
                updateFacebookSwitch();
            }
        }));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The field is nulled after unregistering, so a later detach does not unregister the same
        // subscription again.
        if (accountSubscription != null) {
            accountSubscription.unregister();
            accountSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        // The divider starts visible, so a first call with true changes nothing.
        if (this.showBottomDivider != showBottomDivider) {
            this.showBottomDivider = showBottomDivider;
            AndroidUtils.setVisibleOrGone(dividerView, this.showBottomDivider);
        }
    }
}
