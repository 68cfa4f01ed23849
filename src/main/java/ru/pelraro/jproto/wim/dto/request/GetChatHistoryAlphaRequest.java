/*
 * Robusto request calling getChatHistoryAlpha for a single contact. Unlike the paged history
 * request, it sends only the contact id under sn, with no message range, count or patch version.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;

public class GetChatHistoryAlphaRequest extends RobustoRequest<GetHistoryResponse> {

  private final String contactId;

  public GetChatHistoryAlphaRequest(
          final String devId,
          final String token,
          final long reqId,
          final String contactId
  ) {
    super(devId, token, reqId);
    this.contactId = contactId;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("sn", contactId);
  }

  @Override
  public String getMethodName() {
    return "getChatHistoryAlpha";
  }
}
