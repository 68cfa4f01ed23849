package ru.pelraro.instantmessanger.flat.voip;

import android.view.MotionEvent;
import android.view.View;

final class CallActivityBase$3 implements View.OnTouchListener {
final CallActivityBase outer;
	CallActivityBase$3(CallActivityBase activity) {
		outer = activity;
	}
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
      // Every touch goes to the gesture detector, whose result decides whether the event is
      // consumed.
      return outer.gestureDetector.onTouchEvent(motionEvent);
    }
}
