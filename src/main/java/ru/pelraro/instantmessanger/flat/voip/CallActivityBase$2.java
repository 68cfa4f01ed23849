package ru.pelraro.instantmessanger.flat.voip;

import android.view.View;

final class CallActivityBase$2 implements View.OnSystemUiVisibilityChangeListener {
final CallActivityBase outer;
	CallActivityBase$2(CallActivityBase activity) {
		outer = activity;
	}
			@Override
      public void onSystemUiVisibilityChange(int visibility) {
        // Once the fullscreen flag is cleared and the system bars show, hiding is scheduled again
        // after 3000 ms.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
          outer.handler.postDelayed(outer.hideUiRunnable, 3000);
        }
      }
}
