/*
 * Robusto request calling getChatHome with an optional location, a member limit and an optional
 * country code.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatHomeResponse;

public class GetChatHomeRequest extends RobustoRequest<GetChatHomeResponse> {

  private final Double lat;
  private final Double lon;
  private final int memberLimit;
  private final String countryCode;

  public GetChatHomeRequest(
          final String devId,
          final String token,
          final long reqId,
          final Double lat,
          final Double lon,
          final int memberLimit,
          final String countryCode
  ) {
    super(devId, token, reqId);
    this.lat = lat;
    this.lon = lon;
    this.memberLimit = memberLimit;
    this.countryCode = countryCode;
  }

  @Override
  public void fillParams(final JsonObject params) {
    // The coordinates are boxed Doubles and are handed to addLocation as given.
    addLocation(params, lat, lon);
    // memberLimit is a primitive int, so this key is always sent.
    params.addProperty("memberLimit", memberLimit);
    // With no country code the key is left out entirely rather than sent as null.
    if (countryCode != null) {
      params.addProperty("country", countryCode);
    }
  }

  @Override
  public String getMethodName() {
    return "getChatHome";
  }
}
