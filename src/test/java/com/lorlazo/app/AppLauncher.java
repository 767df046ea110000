/*
 * One test method drives a whole session, and AppTestBase reuses the same methods. Each step goes
 * through step, then settle, then print: step acts as the user or the system would, settle runs
 * the main looper while OkHttp calls are in flight and feeds WebViews their pages through
 * loadPage, and print reports the screen and saves it. State carries across steps: loaded and
 * finished track each WebView's last handled load and last finished URL, and askedPermissions
 * keeps the request that allow answers.
 */
package com.lorlazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlazo.app.api.ServerApi;
import com.lorlazo.app.fcm.MyFirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import site.SiteServer;

/**
 * The app's start: plays the host's part. Starts the site server stand-in, points the app's
 * baseUrl setting at it, launches MainActivity and takes each step of -Dsteps (a visible text to
 * tap, back, home, push:url, type:text, link:url, allow or offline), printing and saving the screen
 * after each. Tests use it as their host too. Shown WebViews get their pages "loaded" here: pages
 * of the site are fetched with the WebView's cookies, then the WebView's clients hear that the page
 * finished, or its DownloadListener gets an attachment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    SiteServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * For each WebView, the headers object of the last load handled; loadPage counts a load as new
     * once that object is no longer the same instance, and link removes the entry to force a
     * reload.
     */
    private final Map<WebView, Map<String, String>> loaded = new HashMap<>();
    /**
     * For each WebView, the URL last reported as finished; it prevents a repeat onPageFinished and
     * names the page still shown while an attachment downloads.
     */
    private final Map<WebView, String> finished = new HashMap<>();
    private Intent askedPermissions;
    /**
     * screen numbers the saved PNGs from 00; downloadsPrinted counts the DownloadManager requests
     * already reported.
     */
    private int screen;
    private int downloadsPrinted;

    @Test
    public void run() throws Exception {
        startServer();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        print("start");
        // Steps are split on commas, so a step cannot hold a comma; blank entries, such as the
        // single "" from an unset property, are skipped.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            step(step.trim());
            print(step.trim());
        }
    }

    void startServer() throws Exception {
        server = new SiteServer();
        // The loaded config is changed in memory before any launch, so later reads of
        // settings.baseUrl get the local server's address.
        MyApplication.getAppConfig(RuntimeEnvironment.getApplication()).settings.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; settle then lets
        // its first requests and page loads finish.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    void step(String step) {
        if (step.equals("back")) {
            // As with the back key, a shown dialog is cancelled first; the activity gets back only
            // when no dialog is shown.
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.cancel();
            } else {
                activity.onBackPressed();
            }
        } else if (step.equals("home")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else if (step.startsWith("push:")) {
            push(step.substring(5));
        } else if (step.startsWith("type:")) {
            type(step.substring(5));
        } else if (step.startsWith("link:")) {
            link(step.substring(5));
        } else if (step.equals("allow")) {
            allow();
        } else if (step.equals("offline")) {
            // With no active network, ConnectivityManager reports no connection to every check
            // made after this step.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        } else {
            tap(step);
        }
        settle();
    }

    /** The push stand-in hands the service a data message; its notification is then tapped. */
    void push(String url) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Sample Synagogue");
        data.put("text", "A new message from the synagogue");
        data.put("url", url);
        data.put("uuid", UUID.randomUUID().toString());
        // The message goes straight to onMessageReceived of a freshly set-up service; the random
        // uuid makes each push distinct.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("launcher", data));
        settle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the last one posted; if the push posted none, get(-1) throws
        // IndexOutOfBoundsException.
        Notification notification = posted.get(posted.size() - 1);
        System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        // The notification's saved intent reaches the running activity through newIntent, as a tap
        // would when the app is open.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** Puts the text into the shown text field (the dialog's, when one is shown), as the keyboard would. */
    void type(String text) {
        // Because of shownRoot, a dialog's fields win over the activity's; the first shown
        // EditText in depth-first order gets the text after what it already holds.
        for (View view : views(shownRoot())) {
            if (view instanceof EditText && view.isShown()) {
                ((EditText) view).append(text);
                return;
            }
        }
        throw new AssertionError("No text field shown");
    }

    /**
     * The shown WebView follows a link as a WebView does: its client decides first, and a link the
     * client doesn't take is loaded. A link with no scheme is relative to the site's base URL.
     */
    void link(String link) {
        WebView view = webView();
        if (view == null) {
            throw new AssertionError("No web page shown");
        }
        // With a base ending in /app/, "news" resolves to .../app/news, while "mailto:x" keeps its
        // own scheme and is used as it is.
        final Uri url = Uri.parse(Uri.parse(link).getScheme() != null ? link : URI.create(server.baseUrl()).resolve(link).toString());
        // A main-frame GET made with a user gesture, as shouldOverrideUrlLoading sees it for a
        // tapped link.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() {
                return url;
            }

            @Override public boolean isForMainFrame() {
                return true;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return true;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request)) {
            // Removing the entry makes loadPage handle this URL as a new load even if the same
            // headers object comes back.
            loaded.remove(view);
            view.loadUrl(url.toString());
        }
    }

    /** The user taps Allow: the permissions the app asked for last are granted and the grant handed to whoever asked. */
    void allow() {
        if (askedPermissions == null) {
            throw new AssertionError("No permission asked for");
        }
        // Every permission asked for is granted, both in the shadow application and in the result
        // that the activity receives.
        String[] names = askedPermissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(askedPermissions, Activity.RESULT_OK, answer);
        // Cleared so that a second allow without a new request fails.
        askedPermissions = null;
    }

    /** Taps the visible text: its list row, or its nearest clickable view. */
    void tap(String text) {
        View root = shownRoot();
        View view = find(root, text);
        // When the text is not found, each shown list is scrolled row by row, and the looper is
        // idled so the adapter binds the new rows; the search stops as soon as the text appears or
        // the rows run out.
        for (View list : views(root)) {
            for (int i = 0; view == null && list instanceof AbsListView && list.isShown() && i < ((AbsListView) list).getCount(); i++) {
                ((AbsListView) list).setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                view = find(root, text);
            }
        }
        if (view == null) {
            throw new AssertionError("No visible text " + text);
        }
        // Walks up from the text: a child of an AdapterView is clicked as that list's item at its
        // position, and otherwise the nearest clickable view, the text itself included, gets
        // performClick; if neither is found, nothing is tapped.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            } else if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    private static View find(View root, String text) {
        for (View view : views(root)) {
            // Case is ignored, so "donate" finds "DONATE"; the first match in depth-first order
            // wins.
            if (view instanceof TextView && view.isShown() && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Pre-order: each view comes before its children, and children come in index order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            // EditTexts and Buttons count too, since they extend TextView; empty and hidden ones
            // are left out.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The shown dialog's window, or else the activity's. */
    private View shownRoot() {
        return dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static Dialog dialog() {
        // Only the latest dialog is checked, so once it is dismissed this returns null even if an
        // older dialog still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    WebView webView() {
        // Only the activity's window is searched, not a dialog's; the first shown WebView wins.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof WebView && view.isShown()) {
                return (WebView) view;
            }
        }
        return null;
    }

    /** Runs the main looper until the app's requests are answered and shown pages have loaded. */
    void settle() {
        // Stops after three quiet rounds in a row or after 500 rounds, which is at least five
        // seconds of sleeps. A running OkHttp call or a new page load sets busy and resets quiet
        // to 0, and the 10 ms sleep gives OkHttp threads time to post their results.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            // busy is read before idling, so tasks pending at the start of a round count even
            // though idle runs them.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsRunning() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            busy |= loadPage();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int requestsRunning() {
        try {
            Field field = ServerApi.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            // Only calls already running are counted; an unset client counts as none.
            return client == null ? 0 : client.dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the WebView's new URL: a page is added to its history and finished, an attachment goes
     * to its DownloadListener and leaves the page shown. A move through the history finishes the
     * page it comes to.
     */
    private boolean loadPage() {
        // No WebView is used once the activity is finishing, so settle can end.
        WebView view = activity.isFinishing() ? null : webView();
        if (view == null) {
            return false;
        }
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        // A load is new when a URL was loaded and its headers object differs from the one
        // recorded, which also covers a WebView's first load.
        if (url != null && !(loaded.containsKey(view) && loaded.get(view) == shadow.getLastAdditionalHttpHeaders())) {
            loaded.put(view, shadow.getLastAdditionalHttpHeaders());
            // Only URLs under the server's base are fetched; any other URL goes into history
            // without being fetched.
            HttpURLConnection page = url.startsWith(server.baseUrl()) ? fetch(url) : null;
            String disposition = page != null ? page.getHeaderField("Content-Disposition") : null;
            // A Content-Disposition such as "attachment; filename=a.ics" sends the URL to the
            // DownloadListener; the shown page stays as it was.
            if (disposition != null && disposition.startsWith("attachment")) {
                ReflectionHelpers.setField(shadow, "originalUrl", finished.get(view));
                shadow.getDownloadListener().onDownloadStart(url, view.getSettings().getUserAgentString(), disposition,
                        page.getContentType().split(";")[0].trim(), page.getContentLengthLong());
                return true;
            }
            shadow.pushEntryToHistory(url);
        } else if (view.getUrl() == null || view.getUrl().equals(finished.get(view))) {
            return false;
        }
        finished.put(view, view.getUrl());
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, view.getUrl());
        return true;
    }

    /** Fetches a page of the site as the WebView would, keeping the cookies it sets. */
    private static HttpURLConnection fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // Reading the whole body lets the server finish the reply; for a status of 400 or
            // above, getInputStream throws, and the error is rethrown as IllegalStateException.
            connection.getInputStream().readAllBytes();
            // Header index 0 of HttpURLConnection is the status line, whose key is null, so header
            // names start at 1; each Set-Cookie is stored for later fetches and pages.
            for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(url, connection.getHeaderField(i));
                }
            }
            return connection;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints what the screen shows and what the app sent out, and saves the screen. */
    void print(String step) throws Exception {
        System.out.println("\n== " + step);
        // After the app closes, only the step name prints and no screen is saved.
        if (activity.isFinishing()) {
            System.out.println("(the app has closed)");
            return;
        }
        System.out.println("title: " + activity.getTitle());
        System.out.println("texts: " + texts(activity.getWindow().getDecorView()));
        if (webView() != null) {
            System.out.println("web page: " + webView().getUrl());
        }
        // getNextStartedActivity removes each intent it returns, so each one prints once; a
        // permission request is kept for allow.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("intent: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType() + " " + intent.getExtras());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                askedPermissions = intent;
            }
        }
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadsPrinted carries over between calls, so each download request prints once.
        for (; downloadsPrinted < shadowOf(downloads).getRequestCount(); downloadsPrinted++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(downloadsPrinted);
            System.out.println("download: " + shadowOf(request).getTitle() + " " + shadowOf(request).getUri());
        }
        if (dialog() != null) {
            System.out.println("dialog: " + texts(dialog().getWindow().getDecorView()));
        }
        save(activity);
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View dialogRoot = dialog().getWindow().getDecorView();
            // The dialog is drawn centred over the activity; a 1080-wide screen with a 900-wide
            // dialog shifts it by 90 pixels.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // Files go in target/screens under the working directory as 00.png, 01.png and so on; from
        // 100 the names have three digits.
        File file = new File(String.format("target/screens/%02d.png", screen++));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
