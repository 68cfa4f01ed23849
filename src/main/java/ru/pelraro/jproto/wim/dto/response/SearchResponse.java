/*
 * Abstract base for search responses that supply profiles through getInfoArray.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collection;

public abstract class SearchResponse extends WimResponse {

    public SearchResponse() {
    }

    abstract public Collection<Profile> getInfoArray();
}
