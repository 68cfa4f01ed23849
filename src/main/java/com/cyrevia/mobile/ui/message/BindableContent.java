/*
 * Extends Recyclable with bind, which gives the content view the message of type M to show.
 */
package com.cyrevia.mobile.ui.message;

import com.cyrevia.mobile.client.common.Recyclable;

/**
 * The content view of a message row: it shows one message at a time.
 */
public interface BindableContent<M> extends Recyclable {
    void bind(M message);
}
