package com.cyrevia.mobile.controller.user.state;

/**
 * The signed-in user's state.
 */
public class UserController {
}
