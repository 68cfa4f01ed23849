/*
 * Robusto request calling getSnapHome; fillParams adds nothing, so the call carries no
 * method-specific parameters.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapHomeResponse;

public class GetSnapHomeRequest extends RobustoRequest<GetSnapHomeResponse> {

  public GetSnapHomeRequest(final String devId, final String token, final long reqId) {
    super(devId, token, reqId);
  }

  @Override
  public void fillParams(final JsonObject params) {
  }

  @Override
  public String getMethodName() {
    return "getSnapHome";
  }
}
