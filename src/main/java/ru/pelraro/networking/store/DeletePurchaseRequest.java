/*
 * A store GET that is never read from or put into the cache. Its URL is the path and the language,
 * then query and params joined as given.
 */
package ru.pelraro.networking.store;

/**
 * Removes a pack from the accounts of the query.
 */
public class DeletePurchaseRequest<T> extends StickersRequest<T> {

    public DeletePurchaseRequest(String query, String path, String params, Class<T> answerClass) {
        super(StoreApi.buildUrl(path, query + params), answerClass, false);
    }
}
