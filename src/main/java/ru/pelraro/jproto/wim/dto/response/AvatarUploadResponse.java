/*
 * Upload reply that exposes the id string sent back by the server.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AvatarUploadResponse extends WimResponse {
    private String id;

    public String getId() {
        return id;
    }
}
