/*
 * Transparent activity that needs no login: it copies the incoming intent's EXTRA_TEXT to the
 * clipboard, shows a short confirmation toast and finishes at once with RESULT_OK.
 */
package ru.pelraro.instantmessanger.sharing;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.util.AndroidUtils;

public class ShareToClipboardActivity extends ChatActivity {
    @Override
    public final boolean requiresLogin() {
        return false;
    }

    @Override
    public final boolean isTransparent() {
        return true;
    }

    @Override
    public final void onCustomCreate(Bundle savedInstanceState) {
        super.onCustomCreate(savedInstanceState);
        AndroidUtils.copyToClipboard("clipboard_text", getIntent().getStringExtra(Intent.EXTRA_TEXT));
        AndroidUtils.showToast(this, R.string.copied_short, false);
        setResult(RESULT_OK);
        finish();
    }

}
