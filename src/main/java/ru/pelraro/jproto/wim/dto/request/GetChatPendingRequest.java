/*
 * Robusto request calling the getPendingList method for one chat, whose identifier goes out as the
 * only parameter under sn; the reply is parsed as a ChatPendingResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.ChatPendingResponse;

public class GetChatPendingRequest extends RobustoRequest<ChatPendingResponse> {

  private final String chatSn;

  public GetChatPendingRequest(final String devId, final String token, final long reqId, final String chatSn) {
    super(devId, token, reqId);
    this.chatSn = chatSn;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("sn", chatSn);
  }

  @Override
  public String getMethodName() {
    return "getPendingList";
  }
}
