package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetBuddyListResponse;

public class GetBuddyListRequest extends ApiBasedRequest<GetBuddyListResponse> {

  /**
   * Fields are read by reflection to become request parameters, so removing them changes the
   * query.
   */
  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private int bl = 1;
  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private int friendly = 1;
  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private int presenceIcon = 1;

  public GetBuddyListRequest() {
    super("presence/get");
  }
}
