/*
 * Permit/deny reply holding a mode and allow, block and ignore lists; only ignores has a getter.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetPermitDenyResponse extends WimResponse {
    private String pdMode;
    private List<String> allows;
    private List<String> blocks;
    private List<String> ignores;

    public List<String> getIgnores() {
        // если список не пришёл, отдаём пустой
        if (ignores == null) {
            // Stores the empty list in the field, so later calls skip this branch.
            ignores = Collections.emptyList();
        }
        return ignores;
    }
}
