/*
 * Runs one image search as a Runnable on whatever thread executes it. It builds the query URL from
 * the request, fetches it through the shared HTTP client, and reads the url string of each item in
 * the JSON results array. It then passes the list to the controller's listener dispatcher.
 * Network, parsing or missing-field exceptions are caught, logged and turned into the controller's
 * error notification instead of results.
 */
package com.cyrevia.mobile.controller.nis;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Response;
import ru.pelraro.instantmessanger.HttpClientProvider;
import ru.pelraro.util.Logger;

/**
 * Asks the image search service for one page of results and hands them to the listeners.
 */
public class ImageSearchTask implements Runnable {
    static final String SEARCH_URL = "https://nis.messenger.example/imgsearch";

    private final ImageSearchController controller;
    private final ImageSearchRequest request;

    public ImageSearchTask(ImageSearchController controller, ImageSearchRequest request) {
        this.controller = controller;
        this.request = request;
    }

    @Override
    public void run() {
        // q and page are always sent, and page comes straight from startingPage; e.g. query cats
        // with startingPage 2 gives q=cats&page=2, with the text URL-encoded by the builder.
        HttpUrl.Builder url = HttpUrl.get(SEARCH_URL).newBuilder().addQueryParameter("q", request.query)
                .addQueryParameter("page", String.valueOf(request.options.startingPage));
        // count is added only when a page size is set, so a null pageSize sends no count parameter
        // at all.
        if (request.options.pageSize != null) {
            url.addQueryParameter("count", String.valueOf(request.options.pageSize));
        }
        // try-with-resources closes the response on both the success path and the exception path.
        try (Response response = HttpClientProvider.fetchResponse(url.build().toString())) {
            List<String> urls = new ArrayList<>();
            // This expects a top-level object whose results array holds objects with a string url;
            // any other shape throws and ends in the catch below.
            for (JsonElement item : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("results")) {
                urls.add(item.getAsJsonObject().get("url").getAsString());
            }
            controller.listeners.getDispatcher().onResults(urls);
        } catch (Exception e) {
            Logger.log("image search failed: {}", e.getMessage());
            controller.notifyError();
        }
    }
}
