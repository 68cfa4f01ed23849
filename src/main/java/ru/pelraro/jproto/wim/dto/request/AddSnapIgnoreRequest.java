package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

/**
 * Robusto call that adds one screen name to the snap ignore list; DelSnapIgnoreRequest sends the
 * same body shape.
 */
public class AddSnapIgnoreRequest extends RobustoRequest<RobustoResponse> {


	public AddSnapIgnoreRequest(String devId, String token, long reqId, String sn) {
		super(devId, token, reqId);
		this.sn = sn;
	}

	private final String sn;

	@Override
	public void fillParams(JsonObject p) {
		// The only parameter; the base request supplies devId, token and reqId.
		p.addProperty("sn", sn);
	}

	@Override
	public String getMethodName() {
		return "addSnapIgnore";
	}
}
