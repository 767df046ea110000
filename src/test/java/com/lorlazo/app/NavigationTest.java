/*
 * Tests that each home tile and drawer entry opens the right screen, web page or outside intent,
 * and that the drawer's more-pages section is built from the site data's JSON. Tests launch
 * through the base class, press views by their text with tap, and then check the current fragment,
 * the web URL or the last intent from sent(). home() goes back to the main screen between taps, so
 * each tile is pressed from the grid.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlazo.app2935.R;
import com.rustybrick.siddurlib.ZmanimFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NavigationTest extends AppTestBase {

    private void assertSent(String action, String data) {
        Intent intent = sent();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void tilesOpenTheirScreens() {
        launch();
        tap("Contact Us");
        assertTrue(current() instanceof ContactUsFragment);
        home();
        tap("Donate");
        assertTrue(current() instanceof DonateFragment);
        home();
        tap("Website");
        // The Website tile opens the drawer instead of a screen, so the drawer is closed by hand
        // before the next tap.
        assertTrue(app.activity.drawerModule.isDrawerOpen());
        app.activity.drawerModule.closeDrawer(Gravity.LEFT);
        tap("Zmanim");
        assertTrue(current() instanceof ZmanimFragment);
        home();

        // Each pair is a tile label and the URL its web page must load.
        String[][] pages = {{"My Account", base + "members/my-account.php"}, {"Calendar", base + "cal.php?view=week"},
                {"Other Apps", "http://www.developer.example/android.php#jewish"}, {"Events", "https://sample.appvendor.example/events.php"}};
        for (String[] page : pages) {
            tap(page[0]);
            assertEquals(page[1], webUrl());
            home();
        }

        tap("Share this app");
        assertEquals("Check out Sample Synagogue of Exampleville's mobile app! " + base + "getapp", sent().getStringExtra(Intent.EXTRA_TEXT));
        tap("Torah Library");
        // Torah Library goes out through base go.php with app=1 and the target URL as a raw,
        // unencoded url value.
        assertSent(Intent.ACTION_VIEW, base + "go.php?app=1&url=https://www.torahlibrary.example/");

        // While offline, Siddur must hand out a PDF whose data path is a local file of 584 bytes.
        offline();
        tap("Siddur");
        Intent pdf = sent();
        assertEquals("application/pdf", pdf.getType());
        assertEquals(584, new File(pdf.getData().getPath()).length());
    }

    /**
     * Builds each drawer row fresh with getView(i, null, list) and collects its tvTitle text,
     * leaving out the footer rows counted at the end of the adapter. When paddings is given, the
     * loop also stores each row's left padding by index, so the array must hold at least as many
     * slots as there are rows.
     */
    private List<String> rows(int[] paddings) {
        ListView list = app.activity.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            if (paddings != null) {
                paddings[i] = row.getPaddingLeft();
            }
        }
        return rows;
    }

    @Test
    public void drawerListsItemsThenMorePagesAndOpensThem() {
        launch();
        tap("home");
        assertEquals("Sample Synagogue of Exampleville", app.activity.getTitle());
        // Twenty slots cover the fourteen rows expected below.
        int[] paddings = new int[20];
        assertEquals(Arrays.asList("Contact Us", "Donate", "My Account", "Zmanim", "Calendar", "Other Apps", "Siddur", "Events",
                "Torah Library", "MORE PAGES", "About Us", "Our Rabbi", "History", "Shiurim"), rows(paddings));
        // Index 10 is "About Us" and 11 is "Our Rabbi"; the second must sit indented deeper than
        // the first.
        assertTrue(paddings[11] > paddings[10]);

        tap("Our Rabbi");
        assertEquals(base + "rabbi.php", webUrl());
        assertFalse(app.activity.drawerModule.isDrawerOpen());

        tap("home");
        // The powered-by logo is looked up inside the list view and opens the provider's site.
        app.activity.findViewById(R.id.listView1).findViewById(R.id.ivPoweredByLorlaZo).performClick();
        assertSent(Intent.ACTION_VIEW, "https://www.provider.example/");
    }

    @Test
    public void badMenuJsonKeepsItemsAndStopsAtEntryWithoutUrl() {
        launch();
        MenuFragment menu = (MenuFragment) app.activity.findFragment(R.id.container_leftDrawer);
        // Broken JSON, and then null, must each leave only the nine tile rows, with no MORE PAGES
        // header.
        app.activity.siteData.morePagesJson = "{\"Pages\": [";
        menu.loadMenu();
        assertEquals(9, rows(null).size());
        app.activity.siteData.morePagesJson = null;
        menu.loadMenu();
        assertEquals(9, rows(null).size());

        // B has no url, so the list stops there and drops C as well: 9 tiles + header + A = 11
        // rows.
        app.activity.siteData.morePagesJson = "{\"Pages\": [{\"title\": \"A\", \"url\": \"a\"}, {\"title\": \"B\"}, {\"title\": \"C\", \"url\": \"c\"}]}";
        menu.loadMenu();
        assertEquals(Arrays.asList("Torah Library", "MORE PAGES", "A"), rows(null).subList(8, 11));
        assertEquals(11, rows(null).size());
    }
}
