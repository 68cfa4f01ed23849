/*
 * Events that AccountFlowController posts; FINISHED is sent once the post-registration flag is
 * stored.
 */
package com.cyrevia.mobile.controller.account.flow;

/**
 * A step of the account flow after sign-in.
 */
public enum AccountFlowEvent {
    FINISHED
}
