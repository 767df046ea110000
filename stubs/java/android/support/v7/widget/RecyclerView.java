// Stand-in for the Android support library's RecyclerView: a ScrollView holding one view holder
// per item, made by its view type and bound, laid out in rows of the layout manager's span count by
// the items' span sizes; notifyDataSetChanged binds them again.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Ignored in this stub; the library uses it to skip remeasuring when adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * This stub builds and binds a view for every item at once, so the layout manager must be set
     * first, since populate reads its span count; the library binds only the visible items and
     * accepts either order.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        holders.clear();
        populate();
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((ViewGroup) rows.getChildAt(i)).removeAllViews();
        }
        rows.removeAllViews();
        int spanCount = layoutManager.getSpanCount();
        LinearLayout row = null;
        int used = spanCount;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (i == holders.size()) {
                holders.add(null);
            }
            if (holders.get(i) == null || holders.get(i).viewType != type) {
                holders.set(i, adapter.onCreateViewHolder(rows, type));
                holders.get(i).viewType = type;
            }
            ViewHolder holder = holders.get(i);
            adapter.onBindViewHolder(holder, i);

            int span = layoutManager.getSpanSize(i);
            if (used + span > spanCount) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spanCount);
                rows.addView(row);
                used = 0;
            }
            used += span;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((MarginLayoutParams) holder.itemView.getLayoutParams());
            params.width = 0;
            params.weight = span;
            row.addView(holder.itemView, params);
        }
    }

    public abstract static class LayoutManager {
        abstract int getSpanCount();

        abstract int getSpanSize(int position);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Here this rebinds every item at once, reusing each holder unless its view type changed.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }
    }
}
