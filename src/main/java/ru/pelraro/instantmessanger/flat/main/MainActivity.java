package ru.pelraro.instantmessanger.flat.main;

import android.os.Bundle;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * The launcher: the main screen of the signed-in profile.
 */
public class MainActivity extends ChatActivity {

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main);
    }
}
