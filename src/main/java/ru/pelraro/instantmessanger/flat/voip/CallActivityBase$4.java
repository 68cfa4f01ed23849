package ru.pelraro.instantmessanger.flat.voip;

final class CallActivityBase$4 implements SimpleTextView.SizeListener {
final CallActivityBase outer;
	CallActivityBase$4(CallActivityBase activity) {
		outer = activity;
	}
      @Override
      public void onResized() {
        // Forwards size changes of the text view to the activity.
        outer.onTextResized();
      }
}
