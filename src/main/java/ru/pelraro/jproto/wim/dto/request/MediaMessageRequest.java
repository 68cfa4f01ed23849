/*
 * Message request that sends a file id instead of text, fixing autoResponse to false and offlineIM
 * to true.
 */
package ru.pelraro.jproto.wim.dto.request;

public class MediaMessageRequest extends MessageRequest {

  @SuppressWarnings("UnusedDeclaration") //usage by reflection
  private String file;


  public MediaMessageRequest(final String chatId, final String fileId, final long requestId) {
    super(chatId, requestId, false, true);
    file = fileId;
  }

}
