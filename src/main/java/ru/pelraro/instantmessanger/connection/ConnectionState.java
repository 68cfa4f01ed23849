package ru.pelraro.instantmessanger.connection;

/**
 * A profile's connection: whether the user wants to be online, whether the session is up, and
 * which actions may run meanwhile.
 */
public enum ConnectionState {
    OFFLINE(false, false, true),
    OFFLINE_MANUAL(false, false, false),
    CONNECTING(true, false, true),
    ONLINE(true, true, true);

    public final boolean isUserOnline;
    public final boolean isConnected;
    public final boolean enableNetworkActions;
    public final boolean enablePendingActions;

    ConnectionState(boolean isUserOnline, boolean isConnected, boolean enablePendingActions) {
        this.isUserOnline = isUserOnline;
        this.isConnected = isConnected;
        this.enableNetworkActions = isConnected;
        this.enablePendingActions = enablePendingActions;
    }
}
