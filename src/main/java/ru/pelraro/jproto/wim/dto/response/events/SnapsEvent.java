/*
 * Snap state for one contact: a contact id plus a State holding snap ids, a validThru value and a
 * view count.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SnapsEvent extends Event {
    private String sn;
    private State state;

    @Override
    public String toString() {
        // Requires state to be non-null, since its fields are read here without a check.
        return "SnapsEvent: " +
                "{sn:" + sn +
                ", newSnapId:" + state.newSnapId +
                ", viewNextSnapId:" + state.viewNextSnapId +
                ", latestSnapId:" + state.latestSnapId +
                ", validThru:" + state.validThru +
                ", lastViewedSnapId:" + state.lastViewedSnapId +
                ", views:" + state.views +
                "}";
    }

    public String getSn() {
        return sn;
    }

    public State getState() {
        return state;
    }

    /**
     * Only three of the six fields have getters. newSnapId, validThru and views appear only in the
     * outer toString.
     */
    public static class State {
        private long newSnapId;
        private long viewNextSnapId;
        private long latestSnapId;
        private long validThru;
        private long lastViewedSnapId;
        private int views;

        public long getLastViewedSnapId() {
            return lastViewedSnapId;
        }

        public long getLatestSnapId() {
            return latestSnapId;
        }

        public long getViewNextSnapId() {
            return viewNextSnapId;
        }

    }

}
