/*
 * Builds the app's requests to its server. Each public factory targets app.json.php under the
 * configured base URL, adds its own fields, and passes through buildRequest. buildRequest appends
 * the common device and session parameters, attaches any WebView cookies for the base URL, and
 * wraps everything in a LoadResults bound to a shared OkHttpClient. That client is created lazily
 * on the first request and then kept in a static field. The session token lives in default shared
 * preferences: saveToken writes it, and each later request reads it back as the _token parameter.
 */
package com.lorlazo.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rustybrick.app.AppInfo;
import com.rustybrick.util.Logger;
import com.rustybrick.util.Reporter;
import com.rustybrick.web.RequestParams;
import com.rustybrick.web.WebClientBuilder;
import com.lorlazo.app.MyApplication;

import java.util.Locale;

import okhttp3.OkHttpClient;

public class ServerApi {
    /**
     * Returns null until a token has been saved, so requests made before that carry a null _token.
     */
    private static String readToken(Context context) {
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(context);
        return prefsPrivate.getString("PREF_KEY_TOKEN", null);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(context);
        prefsPrivate.edit().putString("PREF_KEY_TOKEN", token).apply();
        // The value is read back from preferences rather than taken from the argument, so the
        // report shows what preferences now hold; apply updates the in-memory preferences at once,
        // so this read already sees the new token before the disk write finishes.
        Reporter.setValue("token", readToken(context));
    }
    /**
     * Built once by getHttpClient and reused for every later request.
     */
    private static OkHttpClient httpClient;

    /**
     * Because the client is cached, its headers, default params and the base-URL check below are
     * fixed by the configuration at the first call; a later change to baseUrl does not add or
     * remove the extra parameter.
     */
    private static OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            WebClientBuilder builder = new WebClientBuilder("RBWebService");
            builder.addHeader("_app_version", AppInfo.appVersion);
            builder.addHeader("_os", AppInfo.osName);
            builder.addParam("_os_version", Build.VERSION.SDK_INT);
            builder.addParam("_apiversion", 1);
            // The extra "lorlazo" parameter is added only when the base URL contains this host.
            if (MyApplication.getAppConfig(context).settings.baseUrl.contains(".appvendor.example")) {
                builder.addParam("lorlazo", "cos");
            }
            builder.setUserAgent(AppInfo.userAgent + " SCAPP");

            httpClient = builder.build(context);
        }
        return httpClient;
    }

    /**
     * Changes the caller's params in place. The push token is added only when Firebase already has
     * a non-empty one, so a request made before push registration completes goes out without
     * pushToken.
     */
    private static void addCommonParams(Context context, RequestParams params) {
        params.put("app", "com.lorlazo.app2935");
        params.put("app_version", 56);
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("_apiversion", 1);
        params.put("locale", Locale.getDefault().getDisplayName());
        params.put("device_name", "");
        // Manufacturer and model are joined with a colon into one value.
        params.put("device_model", Build.MANUFACTURER + ":" + Build.MODEL);
        params.put("_token", readToken(context));
        params.put("HTTP_X_SC_APP_ID", "YOUR_APP_ID");

        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.isEmpty()) {
            params.put("pushToken", token);
        }
    }

    private static LoadResults buildRequest(Context context, String requestId, String url, RequestParams params, boolean withCookies) {
        // A missing params object is replaced so the common fields and cookie fields always have
        // somewhere to go.
        if (params == null) {
            params = new RequestParams();
        }

        addCommonParams(context, params);

        LoadResults results = new LoadResults(
                context, getHttpClient(context), url, params
        );

        String cookies = null;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager.hasCookies()) {
                cookies = cookieManager.getCookie(
                        MyApplication.getAppConfig(context).settings.baseUrl
                );
            }
        } catch (Exception e) {
            // Any exception while reading cookies is logged, and the request continues without
            // them.
            Logger.logException(e);
        }

        if (cookies != null) {
            results.addHeader("Cookie", cookies);

            // Each cookie is also sent as a request parameter
            String[] keyValues = cookies.split("[;]");
            for (String cookie : keyValues) {
                String[] kv = cookie.split("[=]");
                if (kv.length > 1) {
                    params.put(kv[0], kv[1]);
                }
            }
        }


        return results;
    }

    /**
     * Sends only the common params and cookies, with no action field.
     */
    public static LoadResults fetchGrabData(Context context) {
        return buildRequest(
                context, "grabData",
                MyApplication.getAppConfig(context).settings.baseUrl + "app.json.php",
                new RequestParams(),
                true
        );
    }

    public static LoadResults createPushRequest(Context context) {
        String url = MyApplication.getAppConfig(context).settings.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        params.put("action", "push");
        return buildRequest(context, "push", url, params, true);
    }

    /**
     * Reports a push by its uuid with action push_read; the messaging service calls this with a
     * null url.
     */
    public static LoadResults sendPushTrackBack(Context context, String uuid, String url) {
        String apiUrl = MyApplication.getAppConfig(context).settings.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        params.put("action", "push_read");
        params.put("uuid", uuid);
        params.put("url", url);
        return buildRequest(context, "sendPushTrackBackWithUuid", apiUrl, params, false);
    }

    public static LoadResults createFbLoginRequest(Context context, String facebookToken) {
        String url = MyApplication.getAppConfig(context).settings.baseUrl + "app.json.php";
        RequestParams params = new RequestParams();
        params.put("fb_token", facebookToken);
        return buildRequest(context, "fbLoginToServer", url, params, false);
    }
}
