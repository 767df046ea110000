// Stand-in for the com.rustybrick app framework's RBFragment, not served here: a fragment with a
// title for the action bar and its own Back handling.
package com.rustybrick.app;

import android.app.FragmentManager;
import android.content.Context;

import com.rustybrick.app.managed.ManagedFragment;

public abstract class RBFragment extends ManagedFragment {

    public String getTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** Pops the back stack, or finishes the activity when it is empty. */
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RBActivity) getActivity()).supportInvalidateOptionsMenu();
    }
}
