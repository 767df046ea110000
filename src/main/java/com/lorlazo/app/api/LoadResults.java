/*
 * Builds one form-encoded POST from RequestParams and sends it on OkHttp's own threads through
 * enqueue. Each outcome (no connection, a status outside 2xx, a body that is not a JSON object, or
 * a JSON object) becomes a LoadResult, and deliver posts it to the main looper. Headers from
 * addHeader collect on one shared Request.Builder, so they must be added before execute runs.
 */
package com.lorlazo.app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rustybrick.web.RequestParams;
import com.rustybrick.web.api.ApiError;
import com.rustybrick.web.api.ResultCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One form POST to the server. The params are read when execute runs, so fields added after this
 * is built still go out; the result reaches the callback on the main thread.
 */
public class LoadResults {
    private final OkHttpClient client;
    private final String url;
    private final RequestParams params;
    /**
     * One builder lasts for the object's life, so a second execute sends the same headers again.
     */
    private final Request.Builder request = new Request.Builder();

    public LoadResults(Context context, OkHttpClient client, String url, RequestParams params) {
        this.client = client;
        this.url = url;
        this.params = params;
    }

    public void addHeader(String name, String value) {
        request.addHeader(name, value);
    }

    /** A null callback sends the request and drops its answer. */
    public void execute(final ResultCallback<LoadResult> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Null values are left out of the form entirely; they are not sent as empty strings or
            // as "null".
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue().toString());
            }
        }
        client.newCall(request.url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new LoadResult(null, "No answer from the server: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before close because OkHttp cannot read a body once the
                // response is closed; the status code and message stay readable afterwards.
                String body = response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    deliver(callback, new LoadResult(null, "The server answered " + response.code() + " " + response.message()));
                    return;
                }
                try {
                    // Only a JSON object parses here: a top-level array or plain text throws
                    // JSONException and is reported as unreadable.
                    deliver(callback, new LoadResult(new JSONObject(body), null));
                } catch (JSONException e) {
                    deliver(callback, new LoadResult(null, "The server's answer could not be read"));
                }
            }
        });
    }

    private static void deliver(final ResultCallback<LoadResult> callback, final LoadResult result) {
        if (callback == null) {
            return;
        }
        // Posting to a main-looper Handler moves the result off OkHttp's callback thread, so the
        // callback may touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** The answer: a JSON object, or what went wrong. */
    public static class LoadResult implements ApiError {
        private final JSONObject data;
        private final String error;

        LoadResult(JSONObject data, String error) {
            this.data = data;
            this.error = error;
        }

        /**
         * Each LoadResult built in this class holds either data or an error, never both, so
         * isError tells which getter is meaningful.
         */
        public boolean isError() {
            return error != null;
        }

        public JSONObject getData() {
            return data;
        }

        @Override
        public String getMessage(Context context) {
            return error;
        }
    }
}
