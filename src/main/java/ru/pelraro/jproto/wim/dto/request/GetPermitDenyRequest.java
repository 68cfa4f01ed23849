/*
 * API request to preference/getPermitDeny that adds no fields of its own.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetPermitDenyResponse;

public class GetPermitDenyRequest extends ApiBasedRequest<GetPermitDenyResponse> {

  public GetPermitDenyRequest() {
    super("preference/getPermitDeny");
  }
}
