package ru.pelraro.instantmessanger.icq;

import ru.pelraro.jproto.wim.WimListener;

/**
 * The app's listener of the protocol session.
 */
public class IcqWimListener implements WimListener {
}
