/*
 * A dialog that lists every country as its name and dialing code; a tap passes the chosen
 * country's code to the registration controller. It reads the list CountriesXmlParser has
 * published when the dialog is built, so before parsing finishes the dialog has no items.
 */
package ru.pelraro.instantmessanger.icq.registration.selectcountry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cyrevia.mobile.controller.account.flow.RegistrationController_;

import java.util.List;

/**
 * The list of countries; choosing one gives its code to the sign-in flow.
 */
public class SelectCountryFragment extends DialogFragment {
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is captured once in a final local, so the labels and the click handler use the
        // same list even if the field is replaced while the dialog is open.
        final List<CountriesXmlParser.Country> countries = CountriesXmlParser.countries;
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            // Each label is the name, a space, a plus and the code; a row with code 7 ends in "
            // +7".
            names[i] = countries.get(i).name + " +" + countries.get(i).code;
        }
        return new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in names, and that position matches the same entry in the
                // captured list.
                RegistrationController_.getInstance_(getActivity()).selectCountry(countries.get(which).code);
            }
        }).create();
    }

    /** The fragment's arguments. */
    public static final class Builder {
        public final Bundle args = new Bundle();
    }
}
