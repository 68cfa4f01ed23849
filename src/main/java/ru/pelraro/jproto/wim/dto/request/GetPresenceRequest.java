/*
 * API request to presence/get for a set of buddy ids, with four extra flag fields each fixed at 1.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Collections;
import java.util.Set;

import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class GetPresenceRequest extends ApiBasedRequest<GetPresenceResponse> {
  /**
   * The set of buddy ids is annotated as a repeated parameter named t.
   */
  @ParamName(value = "t", repeated = true)
  private Set<String> buddyIds;
  @SuppressWarnings("UnusedDeclaration")
  private int mdir = 1;
  @SuppressWarnings("UnusedDeclaration")
  private int friendly = 1;
  @SuppressWarnings("UnusedDeclaration")
  private int presenceIcon = 1;
  @SuppressWarnings("UnusedDeclaration")
  private int capabilities = 1;

  /**
   * A single id is wrapped in an immutable one-element set, so this field must not be modified
   * afterwards.
   */
  public GetPresenceRequest(final String buddyId) {
    this(Collections.singleton(buddyId));
  }

  public GetPresenceRequest(final Set<String> buddyIds) {
    super("presence/get");
    this.buddyIds = buddyIds;
  }

}
