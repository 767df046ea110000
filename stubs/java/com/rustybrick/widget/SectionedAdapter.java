// Stand-in for the com.rustybrick widgets library's SectionedAdapter, not served here: a ListView
// adapter of items and section headers. itemPosition counts items only; headers have their own
// view type and are not enabled, so tapping one is no item click.
package com.rustybrick.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
    private final List<Object> rows = new ArrayList<>();
    private final List<Boolean> headers = new ArrayList<>();

    public void addHeader(Object header) {
        rows.add(header);
        headers.add(true);
    }

    public void addItem(Object item) {
        rows.add(item);
        headers.add(false);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, int itemPosition, Object item);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent, int itemPosition, Object item);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headers.get(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !headers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemPosition = 0;
        for (int i = 0; i < position; i++) {
            if (!headers.get(i)) {
                itemPosition++;
            }
        }
        return headers.get(position)
                ? getHeaderView(position, convertView, parent, itemPosition, rows.get(position))
                : getItemView(position, convertView, parent, itemPosition, rows.get(position));
    }
}
