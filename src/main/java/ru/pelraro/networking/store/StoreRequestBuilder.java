/*
 * Accumulates encoded uin and profile parameters, in call order, into a query string whose every
 * entry starts with '&', ready to append in StoreApi.buildUrl.
 */
package ru.pelraro.networking.store;

import ru.pelraro.toolkit.Util;

/**
 * Builds the account part of a store query: the acting account and every signed-in one.
 */
public class StoreRequestBuilder {
    private final StringBuilder query = new StringBuilder();

    public StoreRequestBuilder(String uin) {
        query.append("&uin=").append(Util.encode(uin));
    }

    public void addProfile(String uin) {
        query.append("&profile=").append(Util.encode(uin));
    }

    public String build() {
        // Example: uin "a b" then profile "c" gives "&uin=a%20b&profile=c".
        return query.toString();
    }
}
