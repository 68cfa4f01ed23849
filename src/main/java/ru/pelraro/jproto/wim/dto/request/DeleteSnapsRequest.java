/*
 * Builds the Robusto delSnaps call, sending the given snap ids as one JSON array in list order.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DeleteSnapsRequest extends RobustoRequest<RobustoResponse> {


	public DeleteSnapsRequest(String devId, String token, long reqId, List<Long> snapIds) {
		super(devId, token, reqId);
		this.snapIds = snapIds;
	}

	private final List<Long> snapIds;

	@Override
	public void fillParams(JsonObject p) {
		// This local array shadows the field, so the loop reads the list through this.snapIds.
		JsonArray snapIds = new JsonArray();
		for (Long snapId : this.snapIds) {
			// null ids become JSON null
			snapIds.add(snapId);
		}
		p.add("snapIds", snapIds);
	}

	@Override
	public String getMethodName() {
		return "delSnaps";
	}
}
