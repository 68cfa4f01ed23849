/*
 * Search result read from the results section: found profiles plus the nProfiles, nSkipped and
 * nTotal counts, each exposed by a plain getter.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.jproto.wim.parser.SectionName;

@SectionName("results")
public class SearchBuddyResponse extends SearchResponse {
    private int nProfiles;
    private int nSkipped;
    private int nTotal;
    /**
     * Starts as an empty list rather than null.
     */
    private List<Profile> infoArray = new ArrayList<>();

    @Override
    public List<Profile> getInfoArray() {
        return infoArray;
    }

    public int getProfilesCount() {
        return nProfiles;
    }

    public int getSkippedCount() {
        return nSkipped;
    }

    public int getTotalCount() {
        return nTotal;
    }
}
