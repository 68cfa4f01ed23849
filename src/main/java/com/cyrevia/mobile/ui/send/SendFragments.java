/*
 * Puts the send screen's arguments into a bundle and creates the SendFragment that carries them.
 * The key sendData must match the one SendFragment reads.
 */
package com.cyrevia.mobile.ui.send;

import com.cyrevia.mobile.ui.send.data.SendData;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the send screen's fragment with its arguments.
 */
public final class SendFragments {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends FragmentBuilder<Builder, SendFragment> {
        public Builder sendData(SendData sendData) {
            return arg("sendData", sendData);
        }

        public Builder fullScreen(boolean fullScreen) {
            return arg("fullScreen", fullScreen);
        }

        @Override
        public SendFragment build() {
            SendFragment fragment = new SendFragment();
            // args holds every value set through arg before build.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
