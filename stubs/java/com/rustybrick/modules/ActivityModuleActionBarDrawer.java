// Stand-in for the com.rustybrick drawer module, not served here: the action bar's home button
// toggles the left drawer, and the drawer's title shows while it is open.
package com.rustybrick.modules;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.rustybrick.app.RBActivity;

public class ActivityModuleActionBarDrawer {
    private final RBActivity activity;
    private final DrawerLayout drawerLayout;
    private final String title;

    public ActivityModuleActionBarDrawer(RBActivity activity, DrawerLayout drawerLayout, int shadowRes, String title) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.title = title;
        drawerLayout.setDrawerShadow(shadowRes, Gravity.START);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activity.setDrawerModule(this);
    }

    protected boolean canOpenDrawer(int drawerGravity) {
        return true;
    }

    public void openDrawer(int gravity) {
        if (canOpenDrawer(gravity)) {
            drawerLayout.openDrawer(gravity);
            activity.updateTitle();
        }
    }

    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
        activity.updateTitle();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public String getTitle() {
        return title;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (isDrawerOpen()) {
            closeDrawer(Gravity.LEFT);
        } else {
            openDrawer(Gravity.LEFT);
        }
        return true;
    }
}
