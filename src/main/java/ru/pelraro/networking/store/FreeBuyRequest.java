/*
 * Builds its URL the same way as a purchase delete: path, language, then query and params. It is
 * never cached.
 */
package ru.pelraro.networking.store;

/**
 * Installs a free pack for the accounts of the query.
 */
public class FreeBuyRequest<T> extends StickersRequest<T> {

    public FreeBuyRequest(String query, String path, String params, Class<T> answerClass) {
        super(StoreApi.buildUrl(path, query + params), answerClass, false);
    }
}
