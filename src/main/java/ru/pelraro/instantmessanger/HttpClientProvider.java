/*
 * Builds the shared OkHttpClient lazily under the class lock. Adds fetch helpers that turn any
 * unsuccessful status into an IOException.
 */
package ru.pelraro.instantmessanger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.jproto.wim.WimNetwork;

/**
 * The one HTTP client of the app. When the host_alias preference is set, every request goes
 * there (read at each request), with the host it was meant for in X-Forwarded-Host and X-Forwarded-Proto.
 */
public final class HttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Passing a supplier rather than the alias value lets a changed preference apply
            // without rebuilding the client.
            builder.addInterceptor(WimNetwork.aliasInterceptor(() -> App.getPrefs().getHostAlias()));
            client = builder.build();
        }
        return client;
    }

    /**
     * The caller closes the response.
     */
    public static Response fetchResponse(String url) throws IOException {
        Response response = getClient().newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // The response is closed before throwing because the caller never receives it. The
            // status code stays readable, so a 404 gives the message "HTTP 404".
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }

    public static String fetchString(String url) throws IOException {
        try (Response response = fetchResponse(url)) {
            // try-with-resources closes the response after the whole body is read into a string,
            // and also when reading fails.
            return response.body().string();
        }
    }
}
