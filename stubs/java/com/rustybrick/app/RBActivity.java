// Stand-in for the com.rustybrick app framework's RBActivity, not served here: it puts fragments
// in containers on the framework's FragmentManager, hands Back to the current fragment, and keeps
// the action bar's title on the current fragment's title (the drawer's while it is open).
package com.rustybrick.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.rustybrick.modules.ActivityModuleActionBarDrawer;

public class RBActivity extends Activity {
    private int mainContainer;
    private ActivityModuleActionBarDrawer drawerModule;

    public void setMainContainer(int container) {
        mainContainer = container;
    }

    public void setDrawerModule(ActivityModuleActionBarDrawer drawerModule) {
        this.drawerModule = drawerModule;
    }

    public void replaceFragment(int container, Class<? extends Fragment> fragmentClass, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        getFragmentManager().beginTransaction().replace(container, fragment).commit();
    }

    public void showFragment(int container, android.support.v4.app.Fragment fragment, FragmentOptions options) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(container, fragment);
        transaction.addToBackStack(options != null ? options.backStackName : null).commit();
    }

    public Fragment findFragment(int container) {
        return getFragmentManager().findFragmentById(container);
    }

    public android.support.v4.app.Fragment getCurrentFragment() {
        return (android.support.v4.app.Fragment) findFragment(mainContainer);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
        updateTitle();
    }

    public void updateTitle() {
        Fragment current = getCurrentFragment();
        if (drawerModule != null && drawerModule.isDrawerOpen()) {
            setTitle(drawerModule.getTitle());
        } else if (current instanceof RBFragment) {
            setTitle(((RBFragment) current).getTitle(this));
        }
    }

    public Activity getHostActivity() {
        return this;
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (current instanceof RBFragment) {
            ((RBFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (drawerModule != null && drawerModule.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
