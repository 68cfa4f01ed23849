package ru.pelraro.instantmessanger;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one HTTP client of the app. When the host_alias preference is set, every request goes
 * there (read at each request), with the host it was meant for in X-Forwarded-Host and X-Forwarded-Proto.
 */
public final class HttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                String hostAlias = App.getPrefs().getHostAlias();
                if (TextUtils.isEmpty(hostAlias)) {
                    return chain.proceed(request);
                }
                HttpUrl alias = HttpUrl.get(hostAlias);
                HttpUrl url = request.url();
                return chain.proceed(request.newBuilder()
                        .url(url.newBuilder().scheme(alias.scheme()).host(alias.host()).port(alias.port()).build())
                        .header("X-Forwarded-Host", url.host())
                        .header("X-Forwarded-Proto", url.scheme())
                        .build());
            });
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
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }

    public static String fetchString(String url) throws IOException {
        try (Response response = fetchResponse(url)) {
            return response.body().string();
        }
    }
}
