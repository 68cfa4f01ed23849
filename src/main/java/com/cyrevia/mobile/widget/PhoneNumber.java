/*
 * A LinearLayout that shows a registration flow's country name, dialing code and phone number, and
 * writes edits to the number back into the flow. Its views and styling fields are package-private
 * and this class does not assign them.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevia.mobile.controller.account.flow.RegistrationController;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.CountriesXmlParser;

/**
 * A phone number input: the country (chosen from a list), its code and the number.
 */
public class PhoneNumber extends LinearLayout {
    /**
     * bind dereferences phoneEdit, countryEdit and codeView, so each must be set first or bind
     * throws NullPointerException.
     */
    AppCompatEditText phoneEdit;
    AppCompatEditText countryEdit;
    TextView codeView;
    RegistrationController registrationController;
    /**
     * Applied to the country name only when a country matches.
     */
    int textColor;
    int codeWidth;
    /**
     * What setEditTextBackground copies onto an edit text; null clears that view's background.
     */
    Drawable editTextBackground;

    public PhoneNumber(Context context) {
        super(context);
        codeWidth = getResources().getDimensionPixelSize(R.dimen.reg_code_width);
    }

    public PhoneNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeWidth = getResources().getDimensionPixelSize(R.dimen.reg_code_width);
    }

    public PhoneNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        codeWidth = getResources().getDimensionPixelSize(R.dimen.reg_code_width);
    }

    public PhoneNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        codeWidth = getResources().getDimensionPixelSize(R.dimen.reg_code_width);
    }

    /** Shows the flow's country and number; the typed number goes back to the flow. */
    public void bind(final RegistrationController controller) {
        registrationController = controller;
        codeView.setText("+" + controller.countryCode);
        // Every country is checked, so if codes repeat, the last match's name is shown; with no
        // match, the country field keeps its text and color.
        for (CountriesXmlParser.Country country : CountriesXmlParser.countries) {
            if (country.code.equals(controller.countryCode)) {
                countryEdit.setText(country.name);
                countryEdit.setTextColor(textColor);
            }
        }
        // Set before the watcher is added, so loading the stored number does not write it back.
        phoneEdit.setText(controller.phoneNumber);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, keeping controller.phoneNumber equal to the field's text.
                controller.phoneNumber = s.toString();
            }
        });
    }

    void setEditTextBackground(EditText editText) {
        editText.setBackground(editTextBackground);
    }
}
