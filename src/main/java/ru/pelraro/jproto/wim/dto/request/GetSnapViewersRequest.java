/*
 * Robusto request calling getSnapViewers for one snap, sending its id and a result limit.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapViewersResponse;

public class GetSnapViewersRequest extends RobustoRequest<GetSnapViewersResponse> {

  private final long snapId;
  private final int limit;

  public GetSnapViewersRequest(
          final String devId,
          final String token,
          final long reqId,
          final long snapId,
          final int limit) {
    super(devId, token, reqId);
    this.snapId = snapId;
    this.limit = limit;
  }

  @Override
  public void fillParams(final JsonObject params) {
    // Both values are primitives and always sent; unlike the user-snaps request, no sentinel
    // leaves either key out.
    params.addProperty("snapId", snapId);
    params.addProperty("limit", limit);
  }

  @Override
  public String getMethodName() {
    return "getSnapViewers";
  }
}
