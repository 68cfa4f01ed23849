/*
 * API request to the db/getFlags endpoint, adding no fields of its own.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetAccountFlagsResponse;

public class GetAccountFlagsRequest extends ApiBasedRequest<GetAccountFlagsResponse> {

  public GetAccountFlagsRequest() {
    super("db/getFlags");
  }
}
