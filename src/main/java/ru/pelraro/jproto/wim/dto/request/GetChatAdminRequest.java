/*
 * Robusto request calling getChatAdmins for one chat, with the reply parsed as a
 * GetChatInfoResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;

public class GetChatAdminRequest extends RobustoRequest<GetChatInfoResponse> {

  private String id;

  public GetChatAdminRequest(final String devId, final String token, final long reqId, final String id) {
    super(devId, token, reqId);
    this.id = id;
  }

  @Override
  public void fillParams(final JsonObject params) {
    // The chat id goes out under sn, the same key the other single-chat requests use.
    params.addProperty("sn", id);
  }

  @Override
  public String getMethodName() {
    return "getChatAdmins";
  }
}
