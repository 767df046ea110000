/*
 * Tests the Contact Us, Donate and Zmanim screens built from the test site data. They check which
 * contact details show and what each tappable detail sends, how donate amounts reach the donate
 * URL, and how zmanim follow the stored location and formula preferences.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlazo.app2935.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

    @Test
    public void contactShowsDetailsActsAndMapsTheSite() {
        launch();
        tap("Contact Us");
        List<String> texts = texts();
        assertTrue(texts.contains("Sample Synagogue of Exampleville"));
        // The street lines come first, then city, region, postcode and country on one line.
        assertTrue(texts.contains("12 Example Road\nSuite 3\nLondon, LDN N1 7AA UK"));
        // The map is checked through its text: the centre to four decimals, zoom 12, and a marker
        // titled with the name.
        assertTrue(texts.contains("Map at 51.5390, -0.1030, zoom 12\nMarker: Sample Synagogue of Exampleville"));

        tap("+44 20 7946 0000");
        Intent dial = sent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+44 20 7946 0000", dial.getData().getSchemeSpecificPart());
        tap("office@congregation.example");
        Intent mail = sent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"office@congregation.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap("http://www.congregation.example/");
        assertEquals("http://www.congregation.example/", sent().getDataString());
        tap("Get directions");
        // Directions use a query of lat,lng followed by the name in parentheses.
        assertTrue(sent().getData().getQuery().startsWith("q=51.5390,-0.1030(Sample Synagogue"));
    }

    @Test
    public void contactHidesEmptyDetails() throws Exception {
        JSONObject data = siteData();
        // Phone, website and both street lines are emptied and zip is removed; the address row
        // must then hide even though city and country are still set, while email stays.
        data.getJSONObject("info").put("phone", "").put("website", "").put("address1", "").put("address2", "").remove("zip");
        launchFromCache(data);
        tap("Contact Us");
        assertFalse(app.activity.findViewById(R.id.tvPhone).isShown());
        assertFalse(app.activity.findViewById(R.id.tvWebSite).isShown());
        assertFalse(app.activity.findViewById(R.id.tvAddress).isShown());
        assertTrue(app.activity.findViewById(R.id.tvEmail).isShown());
    }

    @Test
    public void donateOpensTheDonateUrlWithTheAmount() {
        launch();
        tap("Donate");
        // The links are read as URLSpans, so they must be real spans in the text, not plain words.
        Spanned donateText = (Spanned) ((TextView) app.activity.findViewById(R.id.tvSponsor)).getText();
        List<String> links = new ArrayList<>();
        for (URLSpan link : donateText.getSpans(0, donateText.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        assertTrue(links.toString(), links.containsAll(Arrays.asList("http://www.congregation.example/giving", "mailto:office@congregation.example")));
        // A preset amount is appended as amount=<value> to base donate.php; "Other Amount" asks
        // for the value in a dialog first.
        tap("£18");
        assertEquals(base + "donate.php?amount=18", sent().getDataString());

        tap("Other Amount");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etAmt)).setText("25");
        tap("OK");
        assertEquals(base + "donate.php?amount=25", sent().getDataString());

        // Offline, a preset amount sends no intent and shows an error dialog instead.
        offline();
        tap("£36");
        assertNull(sent());
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("There has been an error"));
    }

    private List<String> texts(AlertDialog dialog) {
        return AppLauncher.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Turns "Name: h:mm AM" from the zmanim text into minutes since midnight, so "Sunrise: 5:42
     * AM" gives 342; only AM times match, and a missing name fails the test.
     */
    private static int minutes(String zmanim, String name) {
        Matcher m = Pattern.compile(name + ": (\\d+):(\\d+) AM").matcher(zmanim);
        assertTrue(zmanim, m.find());
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }

    @Test
    public void zmanimShowTheSavedLocationAndFollowTheAlosFormula() {
        launch();
        tap("Zmanim");
        String zmanim = texts().get(0);
        assertTrue(zmanim.startsWith("Sample Synagogue\n"));
        // With the site's zmanim_formula 2, alos is 72 minutes before sunrise; tallis_mins 45 puts
        // earliest tallis 45 minutes before it.
        assertEquals(72, minutes(zmanim, "Sunrise") - minutes(zmanim, "Alos"));
        assertEquals(45, minutes(zmanim, "Sunrise") - minutes(zmanim, "Earliest Tallis"));

        home();
        // commit() writes at once, so the next tap reads formula 1.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("siddurlib_zmanim_formula", "1").commit();
        tap("Zmanim");
        assertNotEquals(72, minutes(texts().get(0), "Sunrise") - minutes(texts().get(0), "Alos"));
    }
}
