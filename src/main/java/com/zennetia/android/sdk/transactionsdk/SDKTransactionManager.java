/*
 * Sends one JSON report per scan to the licence's server and turns the outcome into the callback.
 * A base URL that does not parse fails at once, on the calling thread. Otherwise OkHttp posts the
 * report asynchronously, and its dispatcher thread reports a 2xx answer as success and any other
 * answer or network error as failure.
 */
package com.zennetia.android.sdk.transactionsdk;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports each scan made under a transactional licence to the licensor's server named in the
 * licence (its base URL, key and secret), which counts it or refuses it.
 */
public class SDKTransactionManager {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client is shared by every instance, so its connection pool and threads serve all
     * reports.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String apiBaseURL;
    private final String apiKey;
    private final String apiSecret;

    public SDKTransactionManager(String apiBaseURL, String apiKey, String apiSecret) {
        this.apiBaseURL = apiBaseURL;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    /**
     * POSTs {appId, product, transaction} (e.g. "OCTUS", "IN|ADR|OCR|FRONT_BACK") to the base URL's
     * "transaction"; a 2xx answer is success.
     */
    public void sendTransactionInfo(String appId, String product, String transaction,
                                    final SDKTransactionCallback callback) {
        // HttpUrl.parse gives null for text that is not an http or https URL; a null field is
        // handled the same way.
        HttpUrl base = apiBaseURL == null ? null : HttpUrl.parse(apiBaseURL);
        if (base == null) {
            callback.onFailure(0, "Invalid transaction server URL: " + apiBaseURL);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("appId", appId);
        body.addProperty("product", product);
        body.addProperty("transaction", transaction);
        Request request = new Request.Builder()
                .url(base.resolve("transaction"))
                .header("apiKey", apiKey == null ? "" : apiKey)
                .header("apiSecret", apiSecret == null ? "" : apiSecret)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No HTTP answer came, so the code is 0; the exception's message may be null.
                callback.onFailure(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(response.code(), response.message());
                    }
                } finally {
                    // Closing in finally releases the connection even when the callback throws.
                    response.close();
                }
            }
        });
    }
}
