/*
 * Immutable pairing of search options and query text that ImageSearchTask reads when it builds the
 * request URL; the constructor stores both as given.
 */
package com.cyrevia.mobile.controller.nis;

import com.cyrevia.mobile.controller.nis.query.SearchOptions;

/**
 * One image search: its options and trimmed query.
 */
public class ImageSearchRequest {
    final SearchOptions options;
    final String query;

    public ImageSearchRequest(SearchOptions options, String query) {
        this.options = options;
        this.query = query;
    }
}
