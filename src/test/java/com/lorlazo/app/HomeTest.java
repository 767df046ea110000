/*
 * Robolectric tests of the home screen and the site-data load behind it: dates, parsha, sponsor
 * line, header image and navigation tiles, the fields sent with the site-data request, the
 * settings it stores, the cache and error paths when the server fails, and the grid's span rules.
 * Each test starts the app through the base class's launch or launchFromCache. It then reads views
 * from app.activity or the requests that app.server recorded. Several tests change the shared app
 * config or the cached site data first, so those edits must come before the launch call.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.lorlazo.app.model.CongregationItem;
import com.lorlazo.app2935.R;
import com.rustybrick.data.LocationStore;
import com.rustybrick.location.Location;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {

    /**
     * Reads the text of a TextView in the launched activity; the cast throws if the id belongs to
     * another kind of view.
     */
    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsDatesParshaSponsorTilesAndImageHeader() {
        launch();
        assertEquals(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(new Date()), text(R.id.tvEnglishDate));
        // Only the ending year is pinned, taken from today's Jewish calendar, because the day and
        // month part of the Hebrew date changes from run to run.
        assertTrue(text(R.id.tvHebrewDateEng).endsWith(String.valueOf(new JewishCalendar().getJewishYear())));
        assertFalse(text(R.id.tvParsha).isEmpty());
        // The sponsor line is expected on two lines joined by the platform line separator.
        assertEquals("This week's kiddush is sponsored" + System.lineSeparator() + "by the Cohen family", text(R.id.tvSponsor));
        assertTrue(app.activity.findViewById(R.id.ivHeader).isShown());

        View grid = app.activity.findViewById(R.id.navGrid);
        int tiles = 0;
        // Counts the grid's descendants that carry the tile id, checking each tile's overlay and
        // width along the way.
        for (View view : AppLauncher.views(grid)) {
            if (view.getId() == R.id.layoutItem) {
                tiles++;
                String label = ((TextView) view.findViewById(R.id.tvItem)).getText().toString();
                TextView overlay = view.findViewById(R.id.tvItemOverlay);
                // Only the Donate tile may show its overlay, with "£"; on every other tile the
                // overlay must be hidden, which the ternary turns into null.
                assertEquals(label.equals("Donate") ? "£" : null, overlay.isShown() ? overlay.getText().toString() : null);
                if (label.equals("Torah Library")) {
                    // grid.findViewById returns the first tile it finds, which serves as the
                    // one-span yardstick, so Torah Library must be wider than two ordinary tiles.
                    assertTrue(view.getWidth() > 2 * grid.findViewById(R.id.layoutItem).getWidth());
                }
            }
        }
        assertEquals(10, tiles);
    }

    @Test
    public void otherThemeShowsDefaultHeader() {
        // Set on the shared config before launch so the activity is built with that theme; the
        // image header view must then not exist at all, and the dates band takes the theme's dates
        // colour.
        MyApplication.getAppConfig(context).theme.name = "classic";
        launch();
        assertNull(app.activity.findViewById(R.id.ivHeader));
        assertEquals((int) MyApplication.getAppConfig(context).theme.getDatesColor(),
                ((ColorDrawable) app.activity.findViewById(R.id.layoutDatesBg).getBackground()).getColor());
    }

    @Test
    public void siteDataRequestCarriesFieldsTokenAndCookiesAndStoresSettings() throws Exception {
        // A cookie set for the base URL before launch must reach the site-data request both as the
        // raw Cookie header and as a "pref" entry in the recorded request.
        CookieManager.getInstance().setCookie(base, "pref=1");
        launch();
        Map<String, String> request = app.server.requests.get(0);
        assertEquals("com.lorlazo.app2935", request.get("app"));
        assertEquals("56", request.get("app_version"));
        assertEquals("Android", request.get("os"));
        assertEquals("YOUR_APP_ID", request.get("HTTP_X_SC_APP_ID"));
        assertEquals("1", request.get("_apiversion"));
        // The first request carries no token.
        assertNull(request.get("_token"));
        assertEquals("pref=1", request.get("Cookie"));
        assertEquals("1", request.get("pref"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The token stored after the first load must also appear in the cached site data, and the
        // second request, which the test expects updateLoginState(null) plus settle to send, must
        // carry it.
        String token = prefs.getString("PREF_KEY_TOKEN", null);
        assertTrue(prefs.getString(MainActivity.PREF_KEY_DATA_CACHE, "").contains(token));
        app.activity.updateLoginState(null);
        app.settle();
        assertEquals(token, app.server.requests.get(1).get("_token"));

        // The site settings land as location 1 in the "rb_location" store and as
        // "siddurlib_"-prefixed preferences; the loop passes each key as the assertion message.
        Location location = new LocationStore("rb_location").load(context, 1);
        assertEquals(51.539, location.lat, 1e-9);
        assertEquals("Europe/London", location.rawDh);
        // The stored offset, 15, matches the candlelighting_offset preference checked below.
        assertEquals(15, location.offset);
        String[][] expected = {{"tzais_formula", "4"}, {"zmanim_formula", "2"}, {"tallis_formula", "5"}, {"tallis_mins", "45"},
                {"candlelighting_offset", "15"}, {"havdalah_offset", "72"}, {"is_ashkenazis", "0"}};
        for (String[] pref : expected) {
            assertEquals(pref[0], pref[1], prefs.getString("siddurlib_" + pref[0], null));
        }
        assertFalse(location.isUsa);

        JSONObject data = siteData();
        // The relaunch from cache uses countryCode US and no candlelightingOffset; the test
        // expects the data to be ready anyway and the stored location to flip to USA.
        data.getJSONObject("settings").put("countryCode", "US").remove("candlelightingOffset");
        launchFromCache(data);
        assertTrue(app.activity.isDataReady());
        assertTrue(new LocationStore("rb_location").load(context, 1).isUsa);
    }

    @Test
    public void serverDownUsesCacheElseErrorClosesApp() throws Exception {
        JSONObject data = siteData();
        app.server.stop();
        // With the server stopped and no cache written yet, launch ends in an error dialog whose
        // positive button finishes the activity.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.activity.isFinishing());

        // With an empty sponsorMessage, the sponsor line falls back to "Sponsored by " plus the
        // sponsor name.
        data.getJSONObject("info").put("sponsorMessage", "").put("sponsorName", "the Levi family");
        launchFromCache(data);
        assertEquals("Sponsored by the Levi family", text(R.id.tvSponsor));
    }

    @Test
    public void loadErrorsReachTheErrorDialog() throws Exception {
        // Each row holds an HTTP status, a body and a fragment that the error dialog's message
        // must contain; the 200 answer with an HTML body exercises the unreadable-data path.
        String[][] answers = {{"500", "oops", "The server answered 500"}, {"200", "<html></html>", "could not be read"}};
        for (String[] answer : answers) {
            // Port 0 binds a free loopback port, and the handler answers every path with the row's
            // status and body.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The content length uses the string length, which equals the byte count only
                // because these bodies are ASCII.
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), answer[1].length());
                exchange.getResponseBody().write(answer[1].getBytes());
                exchange.close();
            });
            server.start();
            MyApplication.getAppConfig(context).settings.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            launch();
            // The server is stopped after each pass, so every row gets a fresh server and baseUrl.
            server.stop(0);
            TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            assertTrue(message.getText().toString(), message.getText().toString().contains(answer[2]));
        }
    }

    @Test
    public void gridSpansOnlyALoneLastTile() {
        launch();
        MainFragment fragment = (MainFragment) current();
        CongregationItem[] items = MyApplication.getAppConfig(context).navItems;
        // With three columns, nine items fill exactly three rows, so the ninth item (position 8)
        // stays an ordinary item view.
        MainFragment.GridAdapter nine = fragment.new GridAdapter(Arrays.copyOf(items, 9), MainFragment.ColorTheme.NORMAL);
        assertEquals(MainFragment.GridAdapter.ITEM_VIEW_TYPE_ITEM, nine.getItemViewType(8));
        // The fragment's own lookup covers the live ten-item grid: three full rows leave position
        // 9 alone, so it spans all 3 columns while position 8 keeps 1.
        MainFragment.FooterSpanLookup spans = fragment.new FooterSpanLookup();
        assertEquals(3, spans.getSpanSize(9));
        assertEquals(1, spans.getSpanSize(8));
    }
}
