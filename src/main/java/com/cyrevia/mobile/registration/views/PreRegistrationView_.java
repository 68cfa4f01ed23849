/*
 * build constructs the view, inflates reg_pre_registration into it, and sets click listeners on
 * reg_start and reg_sign_in that forward to the callback. The constructor is private, so build is
 * the only way to get an instance, and its buttons are always wired.
 */
package com.cyrevia.mobile.registration.views;

import android.content.Context;
import android.view.View;

import ru.pelraro.instantmessanger.R;

/**
 * Inflates the pre-registration view's layout and binds its buttons.
 */
public final class PreRegistrationView_ extends PreRegistrationView {
    private PreRegistrationView_(Context context) {
        super(context);
    }

    public static PreRegistrationView build(Context context) {
        final PreRegistrationView_ view = new PreRegistrationView_(context);
        inflate(context, R.layout.reg_pre_registration, view);
        view.findViewById(R.id.reg_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // callback is read at tap time, so setCallback may come after build but must come
                // before the first tap; a null callback throws here.
                view.callback.onStartClicked();
            }
        });
        view.findViewById(R.id.reg_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                view.callback.onSignInClicked();
            }
        });
        return view;
    }
}
