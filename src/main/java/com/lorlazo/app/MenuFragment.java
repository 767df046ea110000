/*
 * Builds the navigation drawer as a sectioned list. The congregation nav items from the app config
 * come first, then a "MORE PAGES" header and the pages parsed from the site's more-pages JSON,
 * each with optional indented children. loadMenu builds a new MenuAdapter, attaches the footer,
 * and sets the adapter on the list. It needs listView, so onDataLoaded calls initListView just
 * before it, and only when the view state was not restored. Tapping a row passes its url and
 * external flag to the activity and closes the left drawer.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rustybrick.app.managed.ManagedFragment;
import com.rustybrick.util.Utils;
import com.rustybrick.widget.SectionedAdapter;
import com.lorlazo.app.model.CongregationItem;
import com.lorlazo.app2935.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {
    /**
     * Drawer title; it stays null until loadMenu walks the more-pages keys, and afterwards holds
     * the last key iterated.
     */
    private String title;
    private ListView listView;
    private MenuAdapter adapter;
    private View footerView;

    private void initListView() {
        listView = (ListView) findView(R.id.listView1);
    }

    @Override public String getTitle(Context context) {
        return title;
    }


    @Override protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override protected void onDataLoaded(Bundle savedInstanceState, ManagedFragment.ViewState viewState) {
        super.onDataLoaded(savedInstanceState, viewState);
        // The list lookup, menu build and click listener run only for a view state that was not
        // restored. initListView must come before loadMenu, which uses listView for both the
        // footer and the adapter.
        if (!viewState.restored) {
            initListView();
            loadMenu();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem item = (MenuItem) adapter.getItem(position);
                    activity.handleUrl(item.url, item.external);
                    activity.drawerModule.closeDrawer(Gravity.LEFT);
                }
            });
        }
    }


    public void loadMenu() {
        // Each call builds a new adapter, so calling it again replaces the rows rather than
        // appending to them.
        adapter = new MenuAdapter();
        for (CongregationItem item : MyApplication.getAppConfig(activity).navItems) {
            // Config items whose url is "website" are left out of the drawer.
            if (!Utils.isEqual(item.url, "website")) {
                adapter.addItem(new MenuItem(item));
            }
        }

        try {
            // A null (read as empty) or malformed more-pages string throws JSONException, which
            // skips the whole section, header included; the congregation items already added stay.
            JSONObject json = new JSONObject(activity.siteData.morePagesJson != null ? activity.siteData.morePagesJson : "");
            Iterator<String> keys = json.keys();

            // The header is added only after the JSON parses. A parsed but empty object still gets
            // the header, with no rows under it.
            adapter.addHeader("MORE PAGES");

            while (keys.hasNext()) {
                // Each key serves as both the group name and the drawer title, and the options
                // menu is invalidated once per key.
                title = keys.next();
                activity.supportInvalidateOptionsMenu();
                Object o = json.get(title);
                // Values that are not arrays are skipped. Each array element adds a top-level row,
                // and its optional "children" array adds child rows right after it, so a parent
                // with two children yields three rows in a row. A missing title or url throws,
                // which ends the section there but keeps the rows added so far.
                if (o instanceof JSONArray) {
                    JSONArray array = (JSONArray) o;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        MenuItem menuItem = new MenuItem(item.getString("title"), item.getString("url"), false);
                        adapter.addItem(menuItem);
                        JSONArray children = item.optJSONArray("children");
                        if (children != null) {
                            for (int j = 0; j < children.length(); j++) {
                                JSONObject jsonObject = children.getJSONObject(j);
                                menuItem = new MenuItem(jsonObject.getString("title"), jsonObject.getString("url"), true);
                                adapter.addItem(menuItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The footer is inflated and attached only once per fragment, and later calls reuse it. It
        // is added before setAdapter, as ListView requires on older platforms.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.footer_menu, listView, false);
            footerView.findViewById(R.id.ivPoweredByLorlaZo).setOnClickListener(activity.footerClickListener);
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
    }


    @Override public String getFragmentName() {
        return "FragmentMenu";
    }


    /**
     * One drawer row. Rows built from the config take their icon and external flag from the
     * CongregationItem and are never children. Rows built from JSON have no icon, are never
     * external, and take the child flag from their nesting.
     */
    private class MenuItem {
        final String title;
        final String url;
        final boolean external;
        final Integer icon;
        final boolean child;

        MenuItem(CongregationItem item) {
            title = item.title;
            url = item.url;
            external = Utils.toBoolean(item.external);
            icon = item.getIconResId(activity);
            child = false;
        }

        MenuItem(String title, String url, boolean child) {
            this.title = title;
            this.url = url;
            this.external = false;
            this.icon = null;
            this.child = child;
        }

    }

    /**
     * Routes SectionedAdapter's item and header callbacks to typed binders. Items are MenuItem
     * objects, and headers are the String passed to addHeader.
     */
    private class MenuAdapter extends SectionedAdapter {

        @Override public View getItemView(int position, View convertView, ViewGroup parent, int itemPosition, Object item) {
            return bindItem(position, convertView, parent, itemPosition, (MenuItem) item);
        }

        @Override public View getHeaderView(int position, View convertView, ViewGroup parent, int itemPosition, Object item) {
            return bindHeader(position, convertView, parent, itemPosition, (String) item);
        }

        /**
         * Because convertView may be a recycled row, every visual property (visibility, typeface,
         * padding, background) is set on each call so nothing carries over from another row.
         */
        public View bindItem(int position, View convertView, ViewGroup parent, int itemPosition, MenuItem item) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false);
            }
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView tvIconOverlay = (TextView) convertView.findViewById(R.id.tvIconOverlay);

            tvTitle.setText(item.title);
            if (item.icon == null) {
                ivIcon.setVisibility(View.GONE);
                tvIconOverlay.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.icon);
                if (item.icon == R.drawable.donate) {
                    tvIconOverlay.setVisibility(View.VISIBLE);
                    // The donate row shows the site's currency symbol over its icon.
                    tvIconOverlay.setText(activity.siteData.info.currencySymbol);
                }
            }
            // This second pass hides the overlay for every row with an icon but the donate row.
            tvTitle.setText(item.title);
            if (item.icon != null) {
                tvIconOverlay.setVisibility(item.icon == R.drawable.donate ? View.VISIBLE : View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.icon);
            }

            // Rows get 16 dp of padding on every side, and child rows are indented to 64 dp on the
            // left.
            int padding = Utils.dpToPx(16, activity);
            int indent = Utils.dpToPx(64, activity);

            if (item.child) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                convertView.setPadding(indent, padding, padding, padding);
            } else {
                tvTitle.setTypeface(null, Typeface.BOLD);
                convertView.setPadding(padding, padding, padding, padding);
            }
            // The background alternates by itemPosition parity: 0, 2 and 4 are dark, and 1, 3 and
            // 5 are light.
            convertView.setBackgroundColor(ContextCompat.getColor(activity,
                    itemPosition % 2 == 0 ? R.color.gray1_dark : R.color.gray2_light));
            return convertView;
        }

        /**
         * Header rows use their own layout and only show the header string.
         */
        public View bindHeader(int position, View convertView, ViewGroup parent, int itemPosition, String item) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.header_menu, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(item);
            return convertView;
        }
    }
}
