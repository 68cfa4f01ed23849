/*
 * Robusto request calling getUserSnaps for one user, optionally starting from a snap id and capped
 * at a count.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetUserSnapsResponse;

public class GetUserSnapsRequest extends RobustoRequest<GetUserSnapsResponse> {

  private final String sn;
  private final long fromSnapId;
  private final int count;

  /**
   * The constructors chain down, with no start id meaning 0 and no count meaning -1; fillParams
   * turns both sentinels into omitted keys.
   */
  public GetUserSnapsRequest(final String devId, final String token, final long reqId, final String sn) {
    this(devId, token, reqId, sn, 0);
  }

  public GetUserSnapsRequest(final String devId, final String token, final long reqId,
                             final String sn, final long fromSnapId) {
    this(devId, token, reqId, sn, fromSnapId, -1);
  }

  public GetUserSnapsRequest(final String devId, final String token, final long reqId, final String sn,
                             final long fromSnapId, final int count) {
    super(devId, token, reqId);
    this.sn = sn;
    this.fromSnapId = fromSnapId;
    this.count = count;
  }

  @Override
  public void fillParams(final JsonObject params) {
    params.addProperty("sn", sn);
    // For example, a start id of 42 with the default count sends sn and fromSnapId=42 but no
    // count.
    if (fromSnapId != 0) {
      params.addProperty("fromSnapId", fromSnapId);
    }
    // Since -1 is the sentinel, a count of -1 cannot be sent, just as a fromSnapId of 0 cannot.
    if (count != -1) {
      params.addProperty("count", count);
    }
  }

  @Override
  public String getMethodName() {
    return "getUserSnaps";
  }

  public String getSn() {
    return sn;
  }
}
