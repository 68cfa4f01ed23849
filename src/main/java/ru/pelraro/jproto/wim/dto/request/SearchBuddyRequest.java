package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.SearchCriteria;
import ru.pelraro.jproto.wim.dto.response.SearchBuddyResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

/**
 * This request is for finding someone as a buddy to add to your buddy list.
 */
public class SearchBuddyRequest extends ApiBasedRequest<SearchBuddyResponse> {

    @ParamName("match")
    private final String searchCriteria;

    @ParamName("nToGet")
    private final int nToGet;

    @ParamName("nToSkip")
    private final int nToSkip;

    /**
     * Static and fixed to min, so every search asks for minimal profile info.
     */
    @ParamName("infoLevel")
    private final static ProfileInfoLevel infoLevel = ProfileInfoLevel.min;

    @ParamName("locale")
    private String locale;

    /**
     * Use this constructor for new searching by email.
     */
    public SearchBuddyRequest(final String email, final int nToSkip, final int nToGet, final String locale) {
        super("memberDir/search");
        // The email is URL-encoded here. Whether the form encoding encodes it a second time
        // depends on the signer.
        this.searchCriteria = new StringBuilder().append("email=").append(Util.encode(email)).toString();
        this.nToGet = nToGet;
        this.nToSkip = nToSkip;
        this.locale = locale;
    }

    /**
     * Use this constructor to search with a SearchCriteria.
     */
    public SearchBuddyRequest(final SearchCriteria searchCriteria, final int nToSkip, final int nToGet, final String locale) {
        super("memberDir/search");
        // A null criteria throws a NullPointerException here.
        this.searchCriteria = searchCriteria.toString();
        this.nToGet = nToGet;
        this.nToSkip = nToSkip;
        this.locale = locale;
    }
}
