/*
 * Base for calls under the WIM API root: a subclass passes its path, and getUrl joins the
 * network's base API URL, that path and the signer's query string built from this object's fields.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class ApiBasedRequest<TResponse extends WimResponse> extends WimRequest<TResponse> {

	private transient String urlPath;

	@ParamName("aimsid")
	private String aimsid;

	public ApiBasedRequest(String urlPath) {
		this.urlPath = urlPath;
	}

	@Override
	public String getUrl(WimNetwork network) {
		// Copied from the network on every getUrl call, so each URL carries the current session
		// id.
		this.aimsid = network.aimsid;
		return network.getBaseApiUrl() + urlPath + "?" + network.session.getRequestSigner().toQueryString(this);
	}
}
