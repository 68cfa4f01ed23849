/*
 * Switchable client features, one constant per feature.
 */
package com.cyrevia.mobile.client.features;

/**
 * Client features that can be switched on or off.
 */
public enum Feature {
    VOIP, AVATARS, RTP_DUMP
}
