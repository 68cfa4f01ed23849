/*
 * Carries state updates for messages, one StateData per message. Each entry holds a state, history
 * ids, a timestamp, a send request id and an error code.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ImState;

public class ImStateEvent extends Event {
    private List<StateData> imStates = Collections.emptyList();

    public List<StateData> getImStates() {
        return imStates;
    }

    public static class StateData {
        private String msgId;
        private ImState state;
        private long histMsgId;
        private long olderMsgId;
        private long beforeHistMsgId;
        private long ts;
        private String sendReqId;
        private int errorCode;

        public long getHistMsgId() {
            return histMsgId;
        }

        public long getOlderMsgId() {
            // Zero olderMsgId falls back to beforeHistMsgId; for example, olderMsgId 0 with
            // beforeHistMsgId 42 gives 42.
            return olderMsgId == 0 ? beforeHistMsgId : olderMsgId;
        }

        public long getSendReqId() {
            // A non-numeric or missing id returns 0. For example, "17" gives 17, while null makes
            // parseLong throw and yields 0.
            try {
                return Long.parseLong(sendReqId);
            } catch (Throwable ignored) {
                return 0;
            }
        }

        public long getTimestamp() {
            // Converts seconds to milliseconds: ts 1500 gives 1500000.
            return ts * 1000;
        }
    }
}
