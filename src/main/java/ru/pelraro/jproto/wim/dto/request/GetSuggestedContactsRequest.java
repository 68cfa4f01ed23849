/*
 * Builds a signed GET URL for the suggested-friends endpoint. The query carries the session token,
 * the dev id, a fixed count of 150 and a timestamp, and the request signer turns it into the final
 * query string.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Locale;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimSession;
import ru.pelraro.jproto.wim.signing.RequestSigner;
import ru.pelraro.jproto.wim.dto.response.GetSuggestedContactsResponse;
import ru.pelraro.toolkit.Util;

public class GetSuggestedContactsRequest extends WimRequest<GetSuggestedContactsResponse> {

  @Override
  public String getUrl(final WimNetwork wimNetwork) {
    final WimSession session = wimNetwork.session;
    final String nToGet = "150";
    // ts is Unix seconds plus the session time offset, so a clock of 5000 ms with an offset of 3
    // gives ts=8; Locale.US keeps the digits plain.
    final String query = String.format(Locale.US, "a=%s&f=json&k=%s&nToGet=%s&ts=%d",
            Util.encode(session.token), DEV_ID, nToGet, System.currentTimeMillis() / 1000 + session.timeOffset);

    // Whatever sign returns becomes the whole query string after the question mark.
    final String sign = wimNetwork.session.getRequestSigner().sign(
            RequestSigner.HttpMethod.GET, "https://japi.messenger.example/friender/getSuggestedFriends", query);
    return "https://japi.messenger.example/friender/getSuggestedFriends" + "?" + sign;
  }
}
