// Stand-in for the com.rustybrick widgets library's RecyclerViewHolder, not served here.
package com.rustybrick.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View findItemView(int id) {
        return itemView.findViewById(id);
    }
}
