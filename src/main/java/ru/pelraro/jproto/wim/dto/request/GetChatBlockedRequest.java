/*
 * Robusto request calling getChatBlocked for one chat, whose identifier is sent as the only
 * parameter under sn and whose reply is parsed into a ChatBlockedResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.ChatBlockedResponse;

public class GetChatBlockedRequest extends RobustoRequest<ChatBlockedResponse> {

  private final String chatSn;

  public GetChatBlockedRequest(final String devId, final String token, final long reqId, final String chatSn) {
    super(devId, token, reqId);
    this.chatSn = chatSn;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("sn", chatSn);
  }

  @Override
  public String getMethodName() {
    return "getChatBlocked";
  }
}
