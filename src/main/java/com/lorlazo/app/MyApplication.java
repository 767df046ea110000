/*
 * Reads the settings once, when the process starts, into config, which get and getAppConfig return
 * to any caller that has a Context. AppInfo is set up before the file is read. A missing or
 * malformed file stops start-up with an IllegalStateException, so config is never left null after
 * onCreate returns.
 */
package com.lorlazo.app;

import android.app.Application;
import android.content.Context;

import com.rustybrick.app.AppInfo;
import com.rustybrick.util.IOUtil;
import com.lorlazo.app.model.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app's settings file from assets when created, and fills AppInfo before any request,
 * since the push service may send one with no activity open.
 */
public class MyApplication extends Application {

    public static final String CONFIG_FILE = "app_config.json";

    public AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.init(this);

        InputStream in = null;
        try {
            in = getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out, null);
            // The whole asset is buffered and decoded as UTF-8 before parsing, so JSONObject
            // always sees the complete text; fromJson fills only the public fields whose keys the
            // file holds.
            config = AppConfig.fromJson(AppConfig.class, new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + CONFIG_FILE, e);
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    public static MyApplication get(Context context) {
        // The cast needs the application object to be a MyApplication; any other class throws
        // ClassCastException.
        return (MyApplication) context.getApplicationContext();
    }

    public static AppConfig getAppConfig(Context context) {
        return get(context).config;
    }
}
