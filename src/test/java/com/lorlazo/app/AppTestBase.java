/*
 * Each test gets a fresh AppLauncher whose server starts before the test and stops after it; the
 * helpers wrap its steps and read the activity's state. launch empties the queue of started
 * activities, so sent() later returns only what the test's own steps start.
 */
package com.lorlazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.lorlazo.app2935.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tests' host: the start class's steps against the site server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final AppLauncher app = new AppLauncher();
    final Application context = RuntimeEnvironment.getApplication();
    String base;

    @Before
    public void startServer() throws Exception {
        app.startServer();
        base = app.server.baseUrl();
    }

    @After
    public void stopServer() {
        app.stopServer();
    }

    MainActivity launch() {
        app.launch(new Intent(Intent.ACTION_MAIN));
        // The loop body is empty because each call to sent() removes one intent from the queue.
        while (sent() != null) {
            // the start's location permission request
        }
        return app.activity;
    }

    /** Starts with the server down and this site data cached. */
    MainActivity launchFromCache(JSONObject data) {
        // apply() updates the in-memory preferences at once, so the activity created next sees
        // this cache; the server is then stopped so it cannot answer.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MainActivity.PREF_KEY_DATA_CACHE, data.toString()).apply();
        app.server.stop();
        return launch();
    }

    /** The site's data as the stand-in server gives it. */
    JSONObject siteData() throws Exception {
        // The file path is relative to the working directory; "{base}" becomes the running
        // server's base URL, so the URLs in the file match it.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/site/site.json")), StandardCharsets.UTF_8).replace("{base}", base));
    }

    void tap(String text) {
        app.step(text);
    }

    /** Back to the home screen, as after a fresh start. */
    void home() {
        // Puts MainFragment in the center container with no arguments; settle then lets its
        // requests finish.
        app.activity.replaceFragment(R.id.container_center, MainFragment.class, null);
        app.settle();
    }

    void offline() {
        tap("offline");
    }

    Intent sent() {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    Fragment current() {
        return app.activity.getCurrentFragment();
    }

    List<String> texts() {
        return AppLauncher.texts(app.activity.getWindow().getDecorView());
    }

    String webUrl() {
        WebView view = app.webView();
        // This is the last URL handed to loadUrl, not a page reached by moving through history.
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }
}
