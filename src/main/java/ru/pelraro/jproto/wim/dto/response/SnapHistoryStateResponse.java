/*
 * Robusto response holding a single SnapsEvent.State value, which getState returns unchanged.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;

public class SnapHistoryStateResponse extends RobustoResponse {

    private SnapsEvent.State state;

    public SnapHistoryStateResponse() {
    }

    public SnapsEvent.State getState() {
        return state;
    }
}
