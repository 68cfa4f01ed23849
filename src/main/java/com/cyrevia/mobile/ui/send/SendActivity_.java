/*
 * Hosts the send screen. On first creation it reads the serialized SendData extra and adds a
 * full-screen SendFragment; IntentBuilder_ writes the extras the activity reads.
 */
package com.cyrevia.mobile.ui.send;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyrevia.mobile.ui.send.data.SendData;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * The send screen's activity: shows the send fragment for the extra sendData.
 */
public final class SendActivity_ extends ChatActivity {
    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            SendData data = (SendData) getIntent().getSerializableExtra("sendData");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SendFragments.builder().sendData(data).fullScreen(true).build()).commit();
        }
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static final class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        IntentBuilder_(Context context) {
            super(context, SendActivity_.class);
        }

        public IntentBuilder_ sendData(SendData sendData) {
            return extra("sendData", sendData);
        }

        public IntentBuilder_ fromShare() {
            return extra("fromShare", true);
        }

        @Override
        public void startForResult(int requestCode) {
            ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
        }
    }
}
