/*
 * Builds the aim/endSession URL on the network's base API URL, copying the current aimsid into the
 * request just before its fields become the query string.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.EndSessionResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class EndSessionRequest extends WimRequest<EndSessionResponse> {

	@ParamName("aimsid")
	private String aimsid;

	@Override
	public String getUrl(WimNetwork client) {
		this.aimsid = client.aimsid;
		return client.getBaseApiUrl() + "aim/endSession?" + client.session.getRequestSigner().toQueryString(this);
	}
}
