/*
 * Tracks the phone's call state from telephony broadcasts, keeping the current and previous state
 * as TelephonyManager CALL_STATE constants. The constructor seeds both from the system's current
 * state, so isIdle is meaningful before any broadcast arrives. onReceive maps the broadcast's
 * state string to a constant under the receiver's own lock, and updates the pair only when the
 * state changes.
 */
package ru.pelraro.instantmessanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class CallStateReceiver extends BroadcastReceiver {
    // ! Holding the strong reference to listeners!
    private final Set<Object> listeners = new HashSet<Object>();
    private int state;
    private int previousState;

    public final boolean isIdle() {
        return state==TelephonyManager.CALL_STATE_IDLE;
    }

    public CallStateReceiver(Context context) {
        // Seeding previousState equal to state means no transition is recorded until the first
        // real change.
        state = getState(context);
        previousState = state;
    }

    public final void onReceive(Context context, Intent intent) {
        synchronized (this) {
            String stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            int newState = getState(stringExtra);

            // A repeated broadcast of the same state leaves previousState untouched, so it always
            // holds the state before the latest change.
            if (newState != state) {
                previousState = state;
                state = newState;

                if (!listeners.isEmpty()) {
                    for (Object listener : new ArrayList<Object>(listeners)) {
                    }
                }
            }
        }
    }

    private int getState(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
    }

    private int getState(String callState) {
        // Any value other than the ringing or off-hook strings, including null, maps to idle;
        // equals is called on the constant, so a missing extra does not throw.
        int newState = TelephonyManager.CALL_STATE_IDLE;

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
            newState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState)) {
            newState = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        return newState;
    }
}
