/*
 * Robusto request for the findChat method whose parameters come from a chained builder object;
 * fillParams copies the builder's latitude, longitude, query and tag into the JSON params.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.FindChatResponse;

public class FindChatRequest extends RobustoRequest<FindChatResponse> {

  private final FindChatRequestParams findChatRequestParams;

  public FindChatRequest(final String devId, final String token, final long reqId,
                         final FindChatRequestParams findChatRequestParams) {
    super(devId, token, reqId);
    this.findChatRequestParams = findChatRequestParams;
  }

  /**
   * Each setter returns this so calls can be chained; tag has no setter here and starts null.
   */
  public static class FindChatRequestParams {

    private Double lat;
    private Double lng;
    private String query;
    @SuppressWarnings("UnusedDeclaration")
    private String tag;

    public FindChatRequestParams setLat(final Double lat) {
      this.lat = lat;
      return this;
    }

    public FindChatRequestParams setLng(final Double lng) {
      this.lng = lng;
      return this;
    }

    public FindChatRequestParams setQuery(final String query) {
      this.query = query;
      return this;
    }
  }

  @Override
  public void fillParams(final JsonObject params) {
    // Location goes through the base class's addLocation, while a null query or tag is added as a
    // JSON null rather than skipped.
    addLocation(params, findChatRequestParams.lat, findChatRequestParams.lng);
    params.addProperty("query", findChatRequestParams.query);
    params.addProperty("tag", findChatRequestParams.tag);
  }

  @Override
  public String getMethodName() {
    return "findChat";
  }
}
