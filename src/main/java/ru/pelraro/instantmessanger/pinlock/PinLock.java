/*
 * Reacts to each foreground change reported by ForegroundTracker: going to the background decides
 * whether the app is locked, and coming back announces the lock.
 */
package ru.pelraro.instantmessanger.pinlock;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.ForegroundTracker;
import ru.pelraro.toolkit.events.bus.EventBus;

/**
 * Locks the app when it leaves the foreground while a PIN is set (preference "pin_lock_code");
 * on the way back it posts itself on the event bus, so the screen in front asks for the PIN.
 */
public class PinLock implements ForegroundTracker.Listener {
    private final EventBus eventBus;
    private volatile boolean locked;

    public PinLock(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        if (!foreground) {
            // The preference is re-read at every move to the background, so a PIN set or removed
            // while in front takes effect the next time.
            locked = App.getPrefs().getString("pin_lock_code", null) != null;
        } else if (locked) {
            // Posted on every return to the foreground until a later move to the background finds
            // no PIN and resets locked.
            eventBus.post(this);
        }
    }
}
