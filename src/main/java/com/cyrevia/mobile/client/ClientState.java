package com.cyrevia.mobile.client;

/**
 * State of the running client, held by the App for its lifetime.
 */
public final class ClientState {
}
