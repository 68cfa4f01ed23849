/*
 * Immutable SnapItem holding only a link code, set at construction and returned unchanged by
 * getLinkCode.
 */
package com.cyrevia.mobile.controller.snap;

/**
 * A snap made of an uploaded file, named by its link code.
 */
public class SnapLinkItem implements SnapItem {
    private final String linkCode;

    public SnapLinkItem(String linkCode) {
        this.linkCode = linkCode;
    }

    public String getLinkCode() {
        return linkCode;
    }
}
