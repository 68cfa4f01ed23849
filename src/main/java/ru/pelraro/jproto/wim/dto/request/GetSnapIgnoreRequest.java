/*
 * Robusto request calling getSnapIgnore; the empty fillParams means no method-specific parameters
 * are added beyond what the base class is given.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapIgnoreResponse;

public class GetSnapIgnoreRequest extends RobustoRequest<GetSnapIgnoreResponse> {

  public GetSnapIgnoreRequest(final String devId, final String token, final long reqId) {
    super(devId, token, reqId);
  }

  @Override
  public void fillParams(final JsonObject params) {
  }

  @Override
  public String getMethodName() {
    return "getSnapIgnore";
  }
}
