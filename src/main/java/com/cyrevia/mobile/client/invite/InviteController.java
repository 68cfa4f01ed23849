package com.cyrevia.mobile.client.invite;

/**
 * Invitations of friends to the app.
 */
public class InviteController {
}
