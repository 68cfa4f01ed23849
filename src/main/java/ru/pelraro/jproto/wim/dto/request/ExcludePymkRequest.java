/*
 * Builds the excludePymk call on the RobustoICQRequest base: fillParams writes the sn and stamp
 * given at construction, and getUrl returns a fixed address that does not depend on the network
 * passed in.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.ExcludePymkResponse;

@SuppressWarnings("FieldCanBeLocal")
public class ExcludePymkRequest extends RobustoICQRequest<ExcludePymkResponse> {


	public ExcludePymkRequest(String sn, String stamp, String urlPath) {
		super(urlPath);
		this.sn = sn;
		this.stamp = stamp;
	}

	private String sn;
	private String stamp;

	@Override
	public void fillParams(JsonObject p) {
		p.addProperty("sn", sn);
		p.addProperty("stamp", stamp);
	}

	@Override
	public String getMethodName() {
		return "excludePymk";
	}

	@Override
	public String getUrl(WimNetwork network) {
		return "https://pymk.messenger.example";
	}
}
