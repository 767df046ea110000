package com.lorlazo.app;

import android.content.Context;
import android.os.Bundle;

import com.rustybrick.app.RBFragment;

/**
 * The app's screens: each knows its MainActivity and may add items to the options menu.
 */
public abstract class BaseFragment extends RBFragment {

    protected MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only MainActivity may host these screens; any other context fails this cast with a
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** A persistent screen needs the internet, so MainActivity checks for it before showing one. */
    public boolean isPersistent() {
        return false;
    }
}
