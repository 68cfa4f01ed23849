package ru.pelraro.instantmessanger.dao.persist.store;

import ru.pelraro.instantmessanger.modernui.store.PendingPack;

/**
 * A change of a pack's purchase state; reason is 0 or the server status of an error.
 */
public class StoreEvent {
    public final PendingPack pack;
    public final Type type;
    public final int reason;

    public StoreEvent(PendingPack pack, Type type) {
        this(pack, type, 0);
    }

    public StoreEvent(PendingPack pack, Type type, int reason) {
        this.pack = pack;
        this.type = type;
        this.reason = reason;
    }

    public enum Type {
        PENDING, ERROR, INSTALLED, UNINSTALLED
    }
}
