package ru.pelraro.instantmessanger.flat.voip;

import ru.pelraro.voip.VoipUi;

final class CallActivityBase$8 implements Runnable {
final CallActivityBase activity;
	CallActivityBase$8(CallActivityBase activityParam) {
		activity = activityParam;
	}
    @Override
    public final void run() {
      // Switches the video surfaces, with "@preview" passed as the swap argument, before the
      // activity's follow-up step runs.
      VoipUi.get().swapSurfaces("@preview");
      CallActivityBase.access$4700(activity);
    }
}
