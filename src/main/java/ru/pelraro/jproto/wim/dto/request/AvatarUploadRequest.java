/*
 * Uploads an avatar image to expressions/upload. getContent sends the raw bytes as the request
 * body, while the type, live-chat flag and tag are request fields that ApiBasedRequest turns into
 * the query string.
 */
package ru.pelraro.jproto.wim.dto.request;

import okio.BufferedSink;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.AvatarUploadResponse;

public class AvatarUploadRequest extends ApiBasedRequest<AvatarUploadResponse> {

	private final String type;
	private final transient byte[] data;
	private final Integer livechat;
	// serialized by field name
	private final String t_2;

	public AvatarUploadRequest(String type, byte[] data, String tag, boolean isLiveChat) {
		super("expressions/upload");
		this.type = type;
		this.data = data;
		// Boxed so that it can hold null when the upload is not for a live chat.
		this.livechat = isLiveChat ? 1 : null;
		this.t_2 = tag;
	}

	@Override
	public RequestBody getContent(WimNetwork client) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				// Declared as image/jpg, whatever type was passed to the constructor.
				return MediaType.parse("image/jpg");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				sink.write(data);
			}
		};
	}
}
