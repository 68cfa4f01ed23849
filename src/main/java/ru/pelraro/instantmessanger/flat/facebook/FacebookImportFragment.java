/*
 * When the sign-in activity returns, tells importListener whether the session is now valid,
 * ignoring the request and result codes, and then removes itself.
 */
package ru.pelraro.instantmessanger.flat.facebook;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.util.FacebookUtils;

/**
 * The headless fragment the Facebook sign-in reports back to; it tells the import listener
 * whether a token came and then goes away.
 */
public class FacebookImportFragment extends Fragment {
    public FacebookImport.ImportListener importListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (importListener != null) {
            if (FacebookUtils.isSessionValid()) {
                importListener.onFacebookLoggedIn();
            } else {
                importListener.onDismiss();
            }
        }
        // Removal runs even without a listener. commitAllowingStateLoss lets it go through even
        // after the host has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
