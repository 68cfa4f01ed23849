/*
 * Has one value, MAX_THUMBNAIL, which every loaded thumbnail reports.
 */
package com.cyrevia.mobile.ui.thumbnail;

/**
 * Sizes that thumbnails are made and cached in.
 */
public enum ThumbnailSize {
    MAX_THUMBNAIL
}
