package com.cyrevia.mobile.controller.snap;

/**
 * What a snap being sent is made of: a link or a local file.
 */
public interface SnapItem {
}
