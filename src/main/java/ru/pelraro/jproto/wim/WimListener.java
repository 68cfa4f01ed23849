package ru.pelraro.jproto.wim;

/**
 * Receives what the protocol session reports to the app.
 */
public interface WimListener {
}
