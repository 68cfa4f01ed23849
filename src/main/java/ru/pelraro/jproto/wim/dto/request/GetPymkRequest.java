/*
 * Robusto ICQ request calling getPymk at a fixed host instead of a URL taken from the network. It
 * asks for 100 results under nToGet and sends a tag plus a location passed through addLocation.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.GetPymkResponse;

public class GetPymkRequest extends RobustoICQRequest<GetPymkResponse> {

  private static final int DEFAULT_N_TO_GET = 100;

  private final String tag;
  private final Double lat;
  private final Double lon;

  public GetPymkRequest(
          final String tag,
          final Double lat,
          final Double lon,
          final String token
  ) {
    super(token);
    this.tag = tag;
    this.lat = lat;
    this.lon = lon;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("nToGet", DEFAULT_N_TO_GET);
    params.addProperty("tag", tag);
    addLocation(params, lat, lon);
  }

  @Override
  public String getMethodName() {
    return "getPymk";
  }

  @Override
  public String getUrl(final WimNetwork wimNetwork) {
    // The network argument is ignored, so every instance targets this same host.
    return "https://pymk.messenger-net.example";
  }

}
