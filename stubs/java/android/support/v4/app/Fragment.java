// Stand-in for the Android support library's Fragment: the framework's Fragment, run by the
// framework's FragmentManager.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
