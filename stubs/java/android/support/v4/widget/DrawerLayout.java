// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose child with
// layout_gravity start is the drawer, shown over the content (shaded by the drawer shadow) by
// openDrawer and hidden by closeDrawer.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawer(Gravity.START);
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            int gravity = ((LayoutParams) getChildAt(i).getLayoutParams()).gravity;
            if (gravity != LayoutParams.UNSPECIFIED_GRAVITY && (gravity & Gravity.LEFT) == Gravity.LEFT) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getDrawable(resId);
    }

    /**
     * The gravity is ignored; the real DrawerLayout looks up the drawer at that gravity.
     */
    public boolean isDrawerOpen(int gravity) {
        return findDrawer().getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        showDrawer(true);
    }

    public void closeDrawer(int gravity) {
        showDrawer(false);
    }

    private void showDrawer(boolean open) {
        View drawer = findDrawer();
        drawer.setVisibility(open ? VISIBLE : GONE);
        drawer.bringToFront();
        getChildAt(0).setForeground(open ? shadow : null);
    }
}
