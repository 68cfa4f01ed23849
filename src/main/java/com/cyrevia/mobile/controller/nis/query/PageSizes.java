/*
 * Static helper that turns a boxed page size into an int count by unboxing it.
 */
package com.cyrevia.mobile.controller.nis.query;

/**
 * Results per page of an image search.
 */
public final class PageSizes {
    private PageSizes() {
    }

    public static int count(Integer pageSize) {
        return pageSize;
    }
}
