/*
 * API request to the mrim/getKey endpoint carrying a single email value set at construction.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetMrimKeyResponse;

public class GetMrimKeyRequest extends ApiBasedRequest<GetMrimKeyResponse> {

  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private final String email;

  public GetMrimKeyRequest(final String email) {
    super("mrim/getKey");
    this.email = email;
  }

}
