/*
 * Robusto request calling getHistory for one contact, starting at a message id and asking for a
 * given count of messages.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.toolkit.Util;

public class GetHistoryRequest extends RobustoRequest<GetHistoryResponse> {
  private final String contactId;
  private String aimsid;
  private final long fromMsgId;
  private final int count;
  private final long tillMsgId;
  private String patchVersion;

  public GetHistoryRequest(final String devId, final String token, final long reqId,
                           final String aimsid, final String contactId, final long fromMsgId, final int count,
                           final long tillMsgId, final String patch_version) {
    super(devId, token, reqId);
    this.aimsid = aimsid;
    this.contactId = contactId;
    this.fromMsgId = fromMsgId;
    this.count = count;
    this.tillMsgId = tillMsgId;
    this.patchVersion = patch_version;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("sn", contactId);
    params.addProperty("fromMsgId", fromMsgId);
    params.addProperty("count", count);
    // A tillMsgId of 0 leaves the key out, so only a non-zero value sets an end id.
    if (tillMsgId != 0) {
      params.addProperty("tillMsgId", tillMsgId);
    }
    // A null or empty patch version becomes the literal init, so the key is always present;
    // passing an empty string sends patchVersion=init.
    params.addProperty("patchVersion", patchVersion == null || patchVersion.isEmpty() ? "init" : patchVersion);
    // The session id goes in the params under aimSid, and lang is read from Util.getLanguage each
    // time the params are filled.
    params.addProperty("aimSid", aimsid);
    params.addProperty("lang", Util.getLanguage());
  }

  @Override
  public String getMethodName() {
    return "getHistory";
  }
}
