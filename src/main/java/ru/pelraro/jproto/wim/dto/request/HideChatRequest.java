/*
 * API request to buddylist/hideChat naming the buddy whose chat to hide and the last message id,
 * both set only in the constructor.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

public class HideChatRequest extends ApiBasedRequest<WimResponse> {

  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private String buddy;
  @SuppressWarnings("UnusedDeclaration") // required by reflection property
  private long lastMsgId;


  public HideChatRequest(final String buddy, final long lastMsgId) {
    super("buddylist/hideChat");
    this.buddy = buddy;
    this.lastMsgId = lastMsgId;
  }
}
