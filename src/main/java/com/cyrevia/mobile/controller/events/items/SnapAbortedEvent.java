/*
 * Event whose only data is the string resource id shown when EventController sends it.
 */
package com.cyrevia.mobile.controller.events.items;

import ru.pelraro.instantmessanger.R;

/**
 * A snap upload was given up: the user is told the snap was not sent.
 */
public class SnapAbortedEvent {
    public final int textId = R.string.snap_aborted;
}
