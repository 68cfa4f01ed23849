/*
 * Builds the Robusto delSnapIgnore call, the counterpart of addSnapIgnore with the same single sn
 * parameter; the Robusto base class carries the device id, token and request id.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DelSnapIgnoreRequest extends RobustoRequest<RobustoResponse> {


	public DelSnapIgnoreRequest(String devId, String token, long reqId, String sn) {
		super(devId, token, reqId);
		this.sn = sn;
	}

	private final String sn;

	@Override
	public void fillParams(JsonObject p) {
		p.addProperty("sn", sn);
	}

	@Override
	public String getMethodName() {
		return "delSnapIgnore";
	}
}
