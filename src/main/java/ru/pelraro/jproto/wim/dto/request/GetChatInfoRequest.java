/*
 * Robusto request calling getChatInfo, naming the chat either by stamp or by sn.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;

public class GetChatInfoRequest extends RobustoRequest<GetChatInfoResponse> {

  private final String stamp;
  private final String sn;
  private final Integer memberLimit;

  public GetChatInfoRequest(
          final String devId,
          final String token,
          final long reqId,
          final String stamp,
          final String sn,
          final Integer memberLimit
  ) {
    super(devId, token, reqId);
    this.stamp = stamp;
    this.sn = sn;
    this.memberLimit = memberLimit;
  }

  @Override
  public void fillParams(final JsonObject params) {
    // stamp wins when both are set: a non-null stamp is sent alone and sn is dropped, and only a
    // null stamp sends sn, even if sn is null too.
    if (stamp != null) {
      params.addProperty("stamp", stamp);
    } else {
      params.addProperty("sn", sn);
    }

    // A null memberLimit leaves the key out, which the boxed Integer type allows.
    if (memberLimit != null) {
      params.addProperty("memberLimit", memberLimit);
    }
  }

  @Override
  public String getMethodName() {
    return "getChatInfo";
  }
}
