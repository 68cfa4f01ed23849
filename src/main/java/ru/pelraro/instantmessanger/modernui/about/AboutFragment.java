/*
 * Builds the about screen's view and fills its version label with the marketing version and the
 * installed package's version code. In debug mode, tapping that label also shows the app's upgrade
 * history in a long toast.
 */
package ru.pelraro.instantmessanger.modernui.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelraro.debug.DebugFlags;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.libverify.R;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.DebugUtils;

public final class AboutFragment extends Fragment {
    /**
     * The non-greedy pattern strips every parenthesised group, so "6.11(4670)" becomes "6.11"; the
     * number in brackets is shown separately from the package's versionCode instead.
     */
    private static final String version = "6.11(4670)".replaceAll("\\(.*?\\)", "");

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(2130903068, container, false);
        TextView versionView = (TextView) view.findViewById(R.id.version);

        App.getDebugFlags();
        if (DebugFlags.isDebugMode()) {
            versionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String message = "Upgrade history: " + App.getInstance().getUpgradeHistory();

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }

        try {
            final PackageInfo currentPackage = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The label reads as two localized words around the version, for example "<label> 6.11
            // (<word> 4670)", where the second word is lower-cased with the app's locale.
            final String versionText = getString(2131231426) + " " + version + " (" + getString(2131230842).toLowerCase(Util.getLocale()) + " " + currentPackage.versionCode + ")";
            versionView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtils.logException(e);
            versionView.setText("%#@!&?#%!^");
        }

        return view;
    }
}
