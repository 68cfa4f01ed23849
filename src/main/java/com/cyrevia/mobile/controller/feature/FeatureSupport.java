/*
 * Per-process record of device features: initFeatures checks for a microphone and fills the
 * enabled set, AVATARS always and VOIP only with a microphone. Until initFeatures runs, isEnabled
 * answers false and calls and voice report unsupported.
 */
package com.cyrevia.mobile.controller.feature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyrevia.mobile.client.features.Feature;

import java.util.EnumSet;
import java.util.Set;

/**
 * What this device supports; calls and voice need a microphone.
 */
public class FeatureSupport {
    private static FeatureSupport instance;

    private final Context context;
    /**
     * EnumSet adds are idempotent, so a second initFeatures call leaves the same set.
     */
    private final Set<Feature> enabled = EnumSet.noneOf(Feature.class);
    private boolean voiceSupported;

    private FeatureSupport(Context context) {
        this.context = context;
    }

    public static synchronized FeatureSupport getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureSupport(context.getApplicationContext());
        }
        return instance;
    }

    public void initFeatures() {
        voiceSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        enabled.add(Feature.AVATARS);
        if (voiceSupported) {
            enabled.add(Feature.VOIP);
        }
    }

    public boolean isEnabled(Feature feature) {
        return enabled.contains(feature);
    }

    /**
     * Messaging needs no device feature and is always reported supported.
     */
    public boolean isMessagingSupported() {
        return true;
    }

    public boolean isCallsSupported() {
        return voiceSupported;
    }

    public boolean isVoiceSupported() {
        return voiceSupported;
    }
}
