/*
 * Hosts the about screen: it sets the activity's layout and adds an AboutFragment into the content
 * container, but only when none is there yet.
 */
package ru.pelraro.instantmessanger.modernui.about;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.libverify.R;

public class AboutActivity extends ChatActivity {
    @Override
    public final void onCustomCreate(Bundle savedInstanceState) {
        super.onCustomCreate(savedInstanceState);

        setContentView(2130903175);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        AboutFragment fragment = (AboutFragment) fragmentManager.findFragmentById(R.id.content);
        // A fragment kept by the framework across recreation is found here, so a second copy is
        // not stacked on it; executePendingTransactions makes the fragment present at once rather
        // than on a later loop pass.
        if (fragment == null) {
            fragmentManager.beginTransaction().replace(R.id.content, new AboutFragment()).commit();
            fragmentManager.executePendingTransactions();
        }
    }
}
