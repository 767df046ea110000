// Stand-in for the com.rustybrick app framework's ManagedFragment, not served here: the fragment
// makes its content view once and keeps it, so back from the back stack it shows the same views
// again (ViewState.restored); onDataLoaded runs each time the view stands and the activity is
// there.
package com.rustybrick.app.managed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ManagedFragment extends Fragment {
    private View contentView;
    private ViewState viewState;

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onDataLoaded(Bundle savedInstanceState, ViewState viewState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewState = new ViewState(contentView != null);
        if (contentView == null) {
            contentView = onCreateContentView(inflater, container, savedInstanceState);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onDataLoaded(savedInstanceState, viewState);
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public static class ViewState {
        public final boolean restored;

        ViewState(boolean restored) {
            this.restored = restored;
        }
    }
}
