/*
 * Tests the in-app web page. It checks the app id header on loads and how the page's WebViewClient
 * routes links: through go.php, straight out, to the dialer or mail, or kept in the view. It also
 * covers the user agent swap for Google sign-in, back and share, downloads behind the storage
 * permission, and logout.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTestBase {

    @Test
    public void pageLoadsWithAppIdAndSendsLinksOut() {
        launch();
        tap("Calendar");
        WebView view = app.webView();
        ShadowWebView shadow = shadowOf(view);
        assertEquals("YOUR_APP_ID", shadow.getLastAdditionalHttpHeaders().get("X-SC-APP-ID"));
        WebViewClient client = shadow.getWebViewClient();

        // A base-domain payment link goes out through go.php, and since the url value isn't
        // encoded, its own "?id=5" ends up as "&id=5" after it.
        client.shouldOverrideUrlLoading(view, base + "payment.php?id=5");
        assertEquals(base + "go.php?app=1&url=" + base + "payment.php&id=5", sent().getDataString());
        client.shouldOverrideUrlLoading(view, base + "files/bulletin.pdf");
        assertEquals(base + "files/bulletin.pdf", sent().getDataString());
        client.shouldOverrideUrlLoading(view, "tel:123");
        assertEquals(Intent.ACTION_DIAL, sent().getAction());
        client.shouldOverrideUrlLoading(view, "mailto:office@congregation.example");
        assertEquals("mailto:office@congregation.example", sent().getDataString());

        // Google sign-in links switch the user agent to "SCAPP", and the next non-Google link
        // restores the saved agent and loads in the view itself.
        String userAgent = view.getSettings().getUserAgentString();
        client.shouldOverrideUrlLoading(view, "https://accounts.google.com/signin");
        assertEquals("SCAPP", view.getSettings().getUserAgentString());
        app.settle();
        client.shouldOverrideUrlLoading(view, base + "events.php");
        assertEquals(userAgent, view.getSettings().getUserAgentString());
        app.settle();
        assertEquals(base + "events.php", view.getUrl());

        tap("Share");
        assertEquals(view.getTitle() + " " + base + "events.php", sent().getStringExtra(Intent.EXTRA_TEXT));
        // Back steps through the view's history to the sign-in page and stays on the web fragment.
        tap("back");
        assertEquals("https://accounts.google.com/signin", view.getUrl());
        assertTrue(current() instanceof WebViewFragment);

        // checkActivities(true) makes an intent with no matching activity fail, so the market link
        // must end in the toast.
        shadowOf(context).checkActivities(true);
        client.shouldOverrideUrlLoading(view, "market://details?id=x");
        assertEquals("No application found to open the link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesOnce() {
        launch();
        tap("Calendar");
        // The filename in the Content-Disposition holds path parts; only its last segment,
        // report.pdf, may become the title.
        shadowOf(app.webView()).getDownloadListener().onDownloadStart(base + "files/x", "agent",
                "attachment; filename=../../docs/report.pdf", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the storage permission nothing is queued, and a permission request is sent
        // instead.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertTrue(sent().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The granted result arrives twice with request code 2, yet only one download may be
        // queued.
        for (int i = 0; i < 2; i++) {
            current().onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
        // Without a Content-Disposition, the title comes from the URL's last segment.
        shadowOf(app.webView()).getDownloadListener().onDownloadStart(base + "files/notes.txt", "agent", null, "text/plain", 10);
        assertEquals("notes.txt", shadowOf(shadowOf(downloads).getRequest(1)).getTitle());
    }

    @Test
    public void accountShowsLogoutOnceLoggedInAndLogoutSignsOut() {
        launch();
        tap("My Account");
        assertTrue(app.activity.isLoggedIn());
        WebView view = app.webView();

        // Logout must load base logout.php, clear all cookies, drop the logged-in state and return
        // home with no web view left.
        tap("Logout");
        assertEquals(base + "logout.php", shadowOf(view).getLastLoadedUrl());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertFalse(app.activity.isLoggedIn());
        assertTrue(current() instanceof MainFragment);
        assertNull(app.webView());
    }
}
