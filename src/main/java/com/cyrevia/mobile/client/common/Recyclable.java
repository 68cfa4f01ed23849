/*
 * Implementers release whatever they loaded when recycle is called, before the view shows another
 * item.
 */
package com.cyrevia.mobile.client.common;

/**
 * A view that drops what it loads before it is reused.
 */
public interface Recyclable {
    void recycle();
}
