/*
 * Abstract base for sends to im/sendIM, holding the target buddy, request id and two flags set by
 * subclasses.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public abstract class MessageRequest extends ApiBasedRequest<MessageResponse> {

  /**
   * notifyDelivery is static and starts true, so it is shared by every message request rather than
   * set per send.
   */
  private static boolean notifyDelivery = true;
  private boolean autoResponse;
  @ParamName(value = "t")
  private String buddyId;
  private boolean offlineIM;
  @ParamName(value = "r")
  private long requestId;

  protected MessageRequest(final String buddyId, final long requestId, final boolean autoResponse, final boolean offlineIm) {
    super("im/sendIM");
    this.buddyId = buddyId;
    this.autoResponse = autoResponse;
    offlineIM = offlineIm;
    this.requestId = requestId;
  }

}
