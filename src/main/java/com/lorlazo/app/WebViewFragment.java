/*
 * Shows one web page in a WebView, loaded from the URL in the fragment's arguments with an app-ID
 * request header. In-page navigation stays inside the view unless a link needs another app.
 * onDataLoaded configures the view, its clients and a download listener, then loads the page;
 * loadUrl depends on the headers set up there. ViewClient routes every link, and when a page
 * finishes it records the title, completes a pending logout by clearing cache and cookies, and
 * refreshes login state on account pages. Downloads go to the system DownloadManager, first
 * waiting on a storage permission request if needed.
 */
package com.lorlazo.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.util.BackgroundTask;
import com.rustybrick.util.IntentUtils;
import com.rustybrick.util.Logger;
import com.rustybrick.util.Utils;
import com.lorlazo.app2935.R;

import java.util.HashMap;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set from each finished page. Until then getTitle falls back to the base title and no options
     * menu is added.
     */
    private String pageTitle;
    String url;
    private HashMap<String, String> headers;
    private boolean logoutPending;
    /**
     * Set only from the start URL, and it chooses the logout menu over the share menu.
     */
    private boolean isAccountPage;
    /**
     * Holds the normal user agent while a Google accounts page uses the bare agent. It is restored
     * on the next routed link.
     */
    private String savedUserAgent;

    private DownloadRequest pendingDownload;

    /**
     * The URL is passed in the arguments bundle, which survives fragment recreation, and
     * onDataLoaded reads it back.
     */
    public static WebViewFragment newInstance(final String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_URL", url);
        fragment.setArguments(args);

        return fragment;
    }

    public WebViewFragment() {
    }

    private void initViews() {
        webView = (WebView) findView(R.id.webView);
        progressBar = (ProgressBar) findView(R.id.progressBar);
    }

    @Override public boolean isPersistent() {
        return true;
    }

    @Override public String getTitle(Context context) {
        return pageTitle != null ? pageTitle : super.getTitle(context);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override protected void onDataLoaded(Bundle savedInstanceState, ManagedFragment.ViewState viewState) {
        super.onDataLoaded(savedInstanceState, viewState);

        initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        // Appends " SCAPP" to the stock user agent; the Google accounts branch later swaps out
        // this whole string for a while.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SCAPP");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new ViewClient());
        url = getArguments().getString("ARG_KEY_URL");
        // Without a URL, the view is configured but nothing loads and headers stays null.
        if (url == null) {
            return;
        }

        // Only the start URL sets the account-page flag; later navigation never changes it.
        if (url.contains("my-account.php")) {
            isAccountPage = true;
        }

        headers = new HashMap<>();
        headers.put("X-SC-APP-ID", "YOUR_APP_ID");
        webView.setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });


        loadUrl(url);
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Without write-storage permission, the request is stored and permission is asked with
        // request code 2. onRequestPermissionsResult replays it when granted. Only one request is
        // stored, so a second download before the answer replaces the first.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingDownload = new DownloadRequest(url, userAgent, contentDisposition, mimeType, contentLength);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // URLUtil gives a fallback name from the url, disposition and MIME type; a valid filename
        // in the disposition overrides it, and when several pairs qualify the last valid one wins.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // A download with no Content-Disposition, e.g. a plain file link, keeps the guessed name.
        String cd = contentDisposition != null ? contentDisposition : "";
        String[] data = cd.split(";");
        for (String pair : data) {
            String[] parts = pair.split("=");
            // Only a bare filename=value pair counts; spaces and quotes around the value are
            // dropped, and "filename*" is not matched.
            if (parts.length == 2 && parts[0].trim().equals("filename")) {
                // Only the last path segment is kept, and an empty, "." or ".." result is
                // rejected. For example, filename="../docs/report.pdf" becomes report.pdf, while
                // filename=".." keeps the guessed name.
                String name = lastPathSegment(parts[1].trim().replaceAll("^\"|\"$", ""));
                String check = name.trim();
                if (!check.isEmpty() && !check.equals(".") && !check.equals("..")) {
                    fileName = name;
                }
            }
        }
        request.allowScanningByMediaScanner();
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        // Sends the WebView's cookies for this URL, so a download behind a login uses the same
        // session.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        request.addRequestHeader("Cookie", cookies);

        // The notification stays visible after the download finishes, and the file is saved under
        // the public Downloads directory with the chosen name.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dManager.enqueue(request);
        Toast.makeText(activity.getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
    }


    /**
     * Cuts after whichever of / or \ comes last; with neither, lastIndexOf returns -1 and the
     * whole name comes back. For example, "a\b/c.txt" gives "c.txt".
     */
    private static String lastPathSegment(String name) {
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code 2 used in startDownload. If the result is denied or empty, the
        // stored request is left in place.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingDownload != null) {
                    startDownload(pendingDownload.url,
                            pendingDownload.userAgent,
                            pendingDownload.contentDisposition,
                            pendingDownload.mimeType,
                            pendingDownload.contentLength);
                    pendingDownload = null;
                }
            }
        }
    }

    /**
     * Holds a download's arguments across the permission request, so they can be replayed
     * unchanged.
     */
    private class DownloadRequest {
        private final String url;
        private final String userAgent;
        private final String contentDisposition;
        private final String mimeType;
        private final long contentLength;

        public DownloadRequest(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            this.url = url;
            this.userAgent = userAgent;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
            this.contentLength = contentLength;
        }
    }


    final void loadUrl(final String url) {
        if (url != null) {
            // Every load carries the app-ID headers; this does nothing before onDataLoaded has set
            // up the headers.
            webView.loadUrl(url, headers);
        }
    }


    /**
     * Shows the loading indicator, marks the logout as pending and loads the site's logout page.
     * onPageFinished then clears cookies and cache, refreshes login state and leaves the fragment.
     */
    public void logout() {
        activity.showLoading();
        logoutPending = true;
        loadUrl(MyApplication.getAppConfig(activity).settings.baseUrl + "logout.php");
    }

    /**
     * Shares the page title and current URL joined by a space; the share menu appears only after
     * pageTitle is set.
     */
    public void share() {
        IntentUtils.share(activity, null, pageTitle + " " + webView.getUrl());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is added until a page has finished and set pageTitle.
        if (pageTitle == null) {
            return;
        }
        // Account pages show logout when logged in and no menu otherwise; every other page shows
        // share.
        if (isAccountPage && activity.isLoggedIn()) {
            inflater.inflate(R.menu.menu_with_logout, menu);
        } else if (!isAccountPage) {
            inflater.inflate(R.menu.menu_with_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                share();
                return true;
            case R.id.action_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Back first hides any loading indicator, then steps back through the page history, or hands
     * back to the base class once the history is empty.
     */
    @Override public void onBackPressed() {
        activity.hideLoading();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The null check covers a pause before onDataLoaded has found the view; onResume uses the same
     * guard.
     */
    @Override public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override public String getFragmentName() {
        return "FragmentWebView";
    }

    @Override public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }


    /**
     * The client to use for the WebView
     */
    class ViewClient extends WebViewClient {

        /**
         * Both overloads, the string form for older platforms and the request form for newer ones,
         * go through the same routing.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url));
        }



        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        /**
         * Always returns true, so the WebView never navigates by itself. In-app links go through
         * loadUrl to keep the app header, and the rest are handed to other apps.
         */
        private boolean handleUrl(Uri uri) {
            String url = uri.toString();
            // A user agent saved for a Google accounts page is restored on the next routed link,
            // whatever that link is.
            if (savedUserAgent != null) {
                webView.getSettings().setUserAgentString(savedUserAgent);
                savedUserAgent = null;
            }
            // Payment pages, Play links and PDFs open outside the WebView. When a urlTemplate
            // exists, a payment URL is put into it at URLREPLACE, and the result is passed through
            // normalizeSeparator with "?" and "&".
            if (url.contains("payment.php")
                    || url.contains("play.google")
                    || url.endsWith(".pdf")) {
                String link = url;
                if (url.contains("payment.php")) {
                    if (activity.siteData.urlTemplate != null) {
                        link = activity.siteData.urlTemplate.replace("URLREPLACE", url);
                        link = ImageResolver.normalizeSeparator(link, "?", "&");

                    }
                }
                IntentUtils.openUrl(activity, link);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.startActivity(activity, intent, "No application found to open the link");
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentUtils.startActivity(activity, intent, "No application found to open the link");
            } else if (Utils.isEqual(uri.getHost(), "accounts.google.com")) {
                savedUserAgent = webView.getSettings().getUserAgentString();
                webView.getSettings().setUserAgentString("SCAPP");
                loadUrl(url);
            } else if (!url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentUtils.startActivity(activity, intent, "No application found to open the link");
            } else {
                loadUrl(url);
            }

            return true;
        }


        /**
         * Logs the error and leaves it to the default handling.
         */
        @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log("onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }

        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.log("onReceivedError");
        }

        /**
         * Runs after each page load: it hides loading, takes the page title, and then handles
         * logout and account-page login in turn. The last invalidation rebuilds the menu with the
         * new title.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            activity.hideLoading();
            pageTitle = view.getTitle();

            // Completes a logout: cache and cookies are cleared first, and the flag is reset so
            // later pages don't repeat it. Once login state is refreshed, the base back handler
            // leaves the fragment without stepping through the WebView history.
            if (logoutPending) {
                CookieFlushTask.clearCacheAndCookies(activity);
                logoutPending = false;
                activity.updateLoginState(new Runnable() {
                    @Override
                    public void run() {
                        WebViewFragment.super.onBackPressed();
                    }
                });
            }

            // On an account page while logged out, login state is refreshed. If it now shows a
            // login, the WebView history is cleared and the menu is rebuilt to offer logout.
            if (url.contains("my-account.php") && !activity.isLoggedIn()) {
                activity.showLoading();
                activity.updateLoginState(new Runnable() {
                    @Override public void run() {
                        activity.hideLoading();
                        if (activity.isLoggedIn()) {
                            view.clearHistory();
                            activity.supportInvalidateOptionsMenu();
                        }
                    }
                });
            }
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * The client to use in the WebView
     */
    private class ChromeClient extends WebChromeClient {

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar shows while the page loads and hides at 100.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }


        @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Clears WebView cookies. clearCacheAndCookies runs flushCookies directly on the calling
     * thread, and doInBackground offers the same work as a background task.
     */
    private static class CookieFlushTask extends BackgroundTask {
        private CookieSyncManager syncManager;

        @Override protected Object doInBackground(Object[] params) {
            return flushCookies((Void[]) params);
        }

        /**
         * Any exception from any step is logged and swallowed, so the logout flow continues even
         * if clearing fails.
         */
        public static void clearCacheAndCookies(Context context) {
            try {
                // A throwaway WebView is used only to clear the shared cache, then destroyed.
                WebView webview = new WebView(context.getApplicationContext());
                webview.clearCache(true);
                webview.destroy();

                CookieSyncManager syncManager = null;
                // CookieSyncManager is needed only before Lollipop; on newer versions it stays
                // null and flushCookies never uses it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    syncManager = CookieSyncManager.createInstance(context);
                }
                new CookieFlushTask(syncManager).flushCookies((Void) null);
            } catch (Exception e) {
                Logger.logException("FragmentWebView", e);
            }
        }

        CookieFlushTask(CookieSyncManager syncManager) {
            this.syncManager = syncManager;
        }

        protected Void flushCookies(Void... params) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                // Returns early when there are no cookies, which also skips the pre-Lollipop sync.
                if (cookieManager == null || !cookieManager.hasCookies()) {
                    return null;
                }
                cookieManager.setAcceptCookie(true);

                // Lollipop and later remove cookies asynchronously with null callbacks and then
                // flush them to disk. Older versions remove them between startSync and stopSync
                // and then sync.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(null);
                    cookieManager.removeSessionCookies(null);
                    cookieManager.flush();
                } else {
                    syncManager.startSync();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    syncManager.stopSync();
                    syncManager.sync();
                }
                Logger.info("FragmentWebView", "cookies flushed");
            } catch (Exception e) {
                Logger.logException("FragmentWebView", e);
            }
            return null;
        }
    }
}
