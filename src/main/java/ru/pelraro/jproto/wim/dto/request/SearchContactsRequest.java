/*
 * Builds the JSON parameters of a "search" call from a SearchCriteria and copies only the criteria
 * that are set. fillParams receives a params object and adds each optional field only when it is
 * non-null or, for the fields checked with SearchCriteria.isEmpty, when that check passes.
 * Criteria that are not set never appear in the request.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.SearchCriteria;
import ru.pelraro.jproto.wim.dto.response.SearchContactsResponse;

public class SearchContactsRequest extends RobustoRequest<SearchContactsResponse> {
    private final SearchCriteria criteria;

    public SearchContactsRequest(String token, String devId, long reqId, SearchCriteria criteria) {
        super(token, devId, reqId);
        this.criteria = criteria;
    }

    @Override
    public String getMethodName() {
        return "search";
    }

    @Override
    public void fillParams(JsonObject params) {
        // criteria must be non-null, or the first field read throws NullPointerException.
        SearchCriteria criteria = this.criteria;
        // Both coordinates are needed, and with only one set no "geo" object is added. For
        // example, lat=55.7 and lon=37.6 yield "geo":{"lat":55.7,"lon":37.6}.
        if (criteria.lat != null && criteria.lon != null) {
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", criteria.lat);
            geo.addProperty("lon", criteria.lon);

            params.add("geo", geo);
        }

        if (!SearchCriteria.isEmpty(criteria.tag)) {
            params.addProperty("tag", criteria.tag);
        }

        if (!SearchCriteria.isEmpty(criteria.keyword)) {
            params.addProperty("keyword", criteria.keyword);
        }

        if (!SearchCriteria.isEmpty(criteria.locale)) {
            params.addProperty("locale", criteria.locale);
        }

        if (!SearchCriteria.isEmpty(criteria.age)) {
            params.addProperty("age", criteria.age);
        }

        if (!SearchCriteria.isEmpty(criteria.phoneNumber)) {
            // The field is phoneNumber, but the key sent is "phonenum".
            params.addProperty("phonenum", criteria.phoneNumber);
        }

        // online is only tested for null, so an explicit false is still sent.
        if (criteria.online != null) {
            params.addProperty("online", criteria.online);
        }

        if (!SearchCriteria.isEmpty(criteria.gender)) {
            params.addProperty("gender", criteria.gender);
        }

        if (!SearchCriteria.isEmpty(criteria.country)) {
            params.addProperty("country", criteria.country);
        }
    }

}
