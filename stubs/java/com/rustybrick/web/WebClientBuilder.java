// Stand-in for the com.rustybrick web client's WebClientBuilder, not served here: an OkHttpClient
// that adds the given headers, user agent and query parameters to every request.
package com.rustybrick.web;

import android.content.Context;

import com.rustybrick.util.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebClientBuilder {
    private final String name;
    private final Map<String, Object> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String userAgent;

    public WebClientBuilder(String name) {
        this.name = name;
    }

    public void addHeader(String name, Object value) {
        headers.put(name, value);
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public OkHttpClient build(Context context) {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl.Builder url = chain.request().url().newBuilder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
                Request.Builder request = chain.request().newBuilder().url(url.build());
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    request.header(header.getKey(), String.valueOf(header.getValue()));
                }
                if (userAgent != null) {
                    request.header("User-Agent", userAgent);
                }
                Logger.debug(name, chain.request().method() + " " + chain.request().url().encodedPath());
                return chain.proceed(request.build());
            }
        }).build();
    }
}
