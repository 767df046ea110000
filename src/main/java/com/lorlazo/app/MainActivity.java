/*
 * Main screen of the app: it sets up crash reporting, preferences, the nav drawer and the
 * prayer-times library module, then loads site data from the server into `siteData`. The server
 * data sets up the rest of the app. It is cached as raw JSON, turned into a saved location and
 * prayer-time preferences, and used to build the left menu. Incoming intents are routed to in-app
 * web pages or the system browser, and string keywords from menus and footers go through
 * `handleUrl` to the matching screen. `initData` should run before screens that read `siteData`,
 * since `openSponsor` and URL templating use it.
 */
package com.lorlazo.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.rustybrick.app.FragmentOptions;
import com.rustybrick.app.RBActivity;
import com.rustybrick.app.RBFragment;
import com.rustybrick.data.LocationStore;
import com.rustybrick.location.Location;
import com.rustybrick.modules.ActivityModuleActionBarDrawer;
import com.rustybrick.siddurlib.ActivityModuleSiddurLib;
import com.rustybrick.siddurlib.SiddurLibHost;
import com.rustybrick.siddurlib.ZmanimFragment;
import com.rustybrick.siddurlib.db.DbTable;
import com.rustybrick.siddurlib.prefs.PrefKeys;
import com.rustybrick.testing.RBAppTestService;
import com.rustybrick.util.DialogUtil;
import com.rustybrick.util.IOUtil;
import com.rustybrick.util.IntentUtils;
import com.rustybrick.util.PrefUtil;
import com.rustybrick.util.Utils;
import com.rustybrick.web.api.ApiError;
import com.rustybrick.web.api.ResultCallback;

import com.lorlazo.app.api.LoadResults.LoadResult;
import com.lorlazo.app.api.ServerApi;
import com.lorlazo.app.model.SiteData;
import com.lorlazo.app2935.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `SiddurLibHost` so the prayer-times library can reach its activity module and drive
 * this activity's loading overlay through `setProgressVisible` and `setBusy`.
 */
public class MainActivity extends RBActivity implements SiddurLibHost {

    private DrawerLayout drawerLayout;
    private RelativeLayout loadingOverlay;
    private TextView devOverlayText;
    /**
     * Null until a fetch succeeds, the JSON cache is read, or a saved bundle restores it;
     * `isDataReady` and `isLoggedIn` treat null as false.
     */
    public SiteData siteData;
    /**
     * Created in `onCreate` and handed out by `getSiddurLib`; `fetchSiteData` calls
     * `selectLocationSource` on it, so it must exist before any fetch.
     */
    private ActivityModuleSiddurLib siddurLib;

    public ActivityModuleActionBarDrawer drawerModule;
    public FooterClickListener footerClickListener;

    private void findViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        loadingOverlay = (RelativeLayout) findViewById(R.id.loadingOverlay);
        devOverlayText = (TextView) findViewById(R.id.tv_development_overlay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the center container as the main one before any fragment is added to it,
        // including `MainFragment` below.
        setMainContainer(R.id.container_center);

        Fabric.with(this, new Crashlytics());

        // Preferences are set up before the Play Services check, so they are ready even when that
        // check makes `onCreate` return early.
        PrefUtil.init(this, "shulcloudapp", MODE_PRIVATE, true);

        // Without Play Services, `onCreate` stops before `setContentView`, so views,
        // `drawerModule` and `siddurLib` stay null and only the error dialog is shown.
        if (!checkPlayServices()) return;

        applyThemeColor();

        setContentView(R.layout.activity_main);

        findViews();
        initUi();

        footerClickListener = new FooterClickListener();

        // `canOpenDrawer` refuses to open any drawer while `drawerLocked` is true.
        drawerModule = new ActivityModuleActionBarDrawer(this, drawerLayout, R.drawable.drawer_shadow, "Sample Synagogue of Exampleville") {
            @Override
            protected boolean canOpenDrawer(int drawerGravity) {
                return !drawerLocked;
            }
        };

        siddurLib = new ActivityModuleSiddurLib(this, savedInstanceState, null, true, false, false, 1, null, null);

        // A saved bundle under `KEY_DATA` brings back the site data from `onSaveInstanceState`, so
        // a recreated activity does not need to fetch it again.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_DATA)) {
            Bundle b = savedInstanceState.getBundle(KEY_DATA);
            if (b != null) {
                siteData = SiteData.fromBundle(SiteData.class, b);
            }
        }

        // On a first launch, or when no site data was restored, `MainFragment` is placed again and
        // the launching intent is handled. After a restore with data, the fragment manager's
        // restored fragments are kept and the intent is not handled a second time.
        if (savedInstanceState == null || siteData == null) {
            replaceFragment(R.id.container_center, MainFragment.class, null);
            if (getIntent() != null) handleIntent(getIntent());
        }
    }

    private void applyThemeColor() {
        // A null theme color keeps the default action bar and task look; on Lollipop and later the
        // color also tints the recents entry.
        Integer color = MyApplication.get(this).config.getThemeColor();
        if (color != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTaskDescription(new ActivityManager.TaskDescription("Sample Synagogue", null, color));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The prompt appears only when neither fine nor coarse location is granted and the
        // one-time flag is unset.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_KEY_ASKED_FOR_LOCATION", false)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            // The flag is stored as soon as the request is made, whatever the user answers, so the
            // prompt is shown at most once per install.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PREF_KEY_ASKED_FOR_LOCATION", true ).apply();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an already running instance take the same path as the launch
        // intent.
        if (intent != null) handleIntent(intent);
    }

    private boolean handleIntent(Intent intent) {
        // The intent's data URI is the target and the "uuid" extra marks a push notification. The
        // returned boolean is true only when a URL was routed.
        String url = intent.getData() != null ? intent.getData().toString() : null;
        String uuid = intent.getExtras() != null ? intent.getStringExtra("uuid") : null;
        if (uuid != null) {
            // A tracking call with the push uuid and URL is sent with a null callback, so its
            // result is ignored; it runs even when the intent has no URL.
            ServerApi.sendPushTrackBack(this, uuid, url).execute(null);
        }
        if (url != null) {
            if (url.startsWith("lorlazo://")) {
                showFragment(R.id.container_center, WebViewFragment.newInstance(url.replace("lorlazo://", "http://")), new FragmentOptions().setBackStack(MainFragment.class.getName(), null));
            } else {
                // Any other scheme, such as a plain https link, goes to `IntentUtils.openUrl`
                // outside the in-app web view.
                IntentUtils.openUrl(this, url);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (siteData != null) {
            // Only site data is saved here; a null `siteData` saves nothing, and `onCreate` then
            // rebuilds the first screen.
            outState.putBundle(KEY_DATA, siteData.toBundle());
        }
    }

    @Override
    protected void onDestroy() {
        if (RBAppTestService.getInstance() != null) RBAppTestService.detach(this);
        super.onDestroy();
    }

    public boolean isDataReady() {
        // Ready needs both loaded data and the data's own `ready` flag, which `handleUrl` checks
        // before applying the URL template.
        return siteData != null && siteData.ready;
    }

    public boolean isLoggedIn() {
        return siteData != null && siteData.loggedIn;
    }

    /** Fetches the site data again, with the WebView's cookies, then runs the callback. */
    public void updateLoginState(Runnable callback) {
        fetchSiteData(callback);
    }

    @Override
    public void onError(ApiError error) {
        showError(error, false);
    }

    /**
     * No network always wins over the error's own text. A null error, or one with no message,
     * shows the generic unknown-error string.
     */
    public void showError(ApiError error, final boolean close) {
        String title = getString(R.string.error);
        String message;

        if (!Utils.isNetworkAvailable(this)) {
            message = getString(R.string.no_internet_connection_found);
        } else {
            message = error != null ? error.getMessage(this) : null;

            if (message == null) {
                message = getString(R.string.unknown_error);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // With `close` set, the dialog cannot be dismissed by back or outside taps, and OK
        // finishes the activity; otherwise OK only dismisses it.
        if (close) {
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }

        builder.create().show();
    }

    public void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS shows an error dialog and returns false, which makes
        // `onCreate` stop.
        if (resultCode != ConnectionResult.SUCCESS) {
            showPlayServicesError(googleApiAvailability, resultCode);
            return false;
        }
        return true;
    }

    private void showPlayServicesError(GoogleApiAvailability googleApiAvailability, int resultCode) {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        };

        // A resolvable error shows Play Services' own dialog with request code 0 and no cancel
        // listener. Only the fallback dialog below finishes the activity, when OK cancels it or
        // the user cancels it.
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            googleApiAvailability.getErrorDialog(this, resultCode, 0).show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.install_google_play));
            alertDialogBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setOnCancelListener(cancelListener);
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public ActivityModuleSiddurLib getSiddurLib() {
        return siddurLib;
    }

    /**
     * `setProgressVisible` and `setBusy` both land here, so the library and this activity share
     * one full-screen overlay.
     */
    public void setLoading(boolean loading) {
        if (loading) showLoading();
        else hideLoading();
    }

    @Override
    public void setProgressVisible(boolean loading) {
        setLoading(loading);
    }

    @Override
    public void setBusy(boolean loading) {
        setLoading(loading);
    }

    public void initData(final Runnable callback) {
        // The security provider is updated first and the fetch starts only after that succeeds. On
        // failure the overlay is hidden and the failure code goes through the Play Services error
        // dialog.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                fetchSiteData(callback);
            }

            @Override
            public void onProviderInstallFailed(int code, Intent intent) {
                hideLoading();
                showPlayServicesError(GoogleApiAvailability.getInstance(), code);
            }
        });
    }

    private void fetchSiteData(final Runnable callback) {

        ServerApi.fetchGrabData(this).execute(new ResultCallback<LoadResult>() {
            @Override
            public void onResult(LoadResult loadResult) {
                // A null result, an error result or empty data falls back to the JSON cached by
                // the last good fetch; an unparsable cache is logged and skipped.
                if (loadResult == null || loadResult.isError() || loadResult.getData() == null) {
                    String result = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(PREF_KEY_DATA_CACHE, null);
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            siteData = SiteData.fromJson(SiteData.class, json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The raw JSON is cached before parsing, so the next failed fetch can rebuild
                    // `siteData` from it.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PREF_KEY_DATA_CACHE, loadResult.getData().toString()).apply();
                    siteData = SiteData.fromJson(SiteData.class, loadResult.getData());
                }

                // `siteData` is not cleared on failure, so a value from a restore or an earlier
                // fetch is kept. The error closes the activity only when no data exists at all,
                // and `showError` handles the null `loadResult`.
                if (siteData == null) {
                    showError(loadResult, true);
                } else {
                    // Saves `siteData.token` through `ServerApi.saveToken`.
                    ServerApi.saveToken(MainActivity.this, siteData.token);

                    // Builds a location from the site's settings, including timezone, DST,
                    // coordinates and elevation, and saves it to the location table so the
                    // prayer-times library uses the site's place.
                    Location siteLocation = new Location();
                    siteLocation.source = 1;
                    siteLocation.isZipFetched = false;
                    siteLocation.isZipSet = false;
                    siteLocation.zipCodeSelection = 1;
                    siteLocation.overrideGps = false;
                    siteLocation.name = siteData.settings.name;
                    siteLocation.state = siteData.settings.state;
                    siteLocation.zipCode = siteData.settings.zipCode;
                    siteLocation.rawDh = siteData.settings.timeZone;
                    siteLocation.countryCode = siteData.settings.countryCode;
                    siteLocation.finalDh = siteData.settings.dst;
                    siteLocation.lat = Double.valueOf(siteData.settings.latitude);
                    siteLocation.lon = Double.valueOf(siteData.settings.longitude);
                    siteLocation.elevation = Double.valueOf(siteData.settings.elevation);
                    // `isUsa` is true only when the country code is exactly "US".
                    siteLocation.isUsa = Utils.isEqual(siteData.settings.countryCode, "US");
                    if (siteData.settings.candlelightingOffset != null) {
                        // `Integer.valueOf` throws `NumberFormatException` if the offset is not a
                        // whole number, which stops the rest of this callback.
                        siteLocation.offset = Integer.valueOf(siteData.settings.candlelightingOffset);
                    }

                    LocationStore locationStore = new LocationStore(DbTable.rb_location.getTableName());
                    locationStore.save(MainActivity.this, siteLocation);

                    boolean ashkenazi = Utils.isEqual(siteData.settings.ashkenazi, "Y");

                    // Ashkenazi value "Y" stores "0" and any other value or null stores "1".
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("is_ashkenazis"), ashkenazi ? "0" : "1").apply();

                    // Selecting location source 1 happens once per install; the flag keeps later
                    // fetches from overriding a source the user picked afterwards.
                    if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("initial_loc_set", false)) {
                        siddurLib.selectLocationSource(1);
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("initial_loc_set", true).apply();
                    }

                    // tzais
                    if (siteData.settings.tzaisFormula != null) {
                        // Maps the server's formula name to a list position, for example
                        // "getTzais42" gives "2". A name not listed keeps `pos` at 0, and no name
                        // maps to 5.
                        int pos = 0;
                        switch (siteData.settings.tzaisFormula) {
                            case "getTzais":
                                pos = 0;
                                break;
                            case "getTzais36":
                                pos = 1;
                                break;
                            case "getTzais42":
                                pos = 2;
                                break;
                            case "getTzais45":
                                pos = 3;
                                break;
                            case "getTzais50":
                                pos = 4;
                                break;
                            case "getTzais95":
                                pos = 6;
                                break;
                            case "getTzais6":
                                pos = 7;
                                break;
                            case "getTzais72":
                                pos = 8;
                                break;
                        }
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("tzais_formula"), Integer.toString(pos)).apply();
                    }

                    if (siteData.settings.alosFormula != null) {
                        String pref;
                        String alos = siteData.settings.alosFormula;
                        // Only "getAlos72" stores "2"; every other value, including
                        // "getAlosHashachar", stores "1".
                        if (alos.equals("getAlosHashachar") || !alos.equals("getAlos72")) {
                            pref = "1";
                        } else {
                            pref = "2";
                        }
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("zmanim_formula"), pref).apply();
                    }

                    if (siteData.settings.tallisMins != null) {
                        // Known minute values pick fixed entries, for example "110" gives formula
                        // 3. Any other value, such as "90", picks entry 5 and also stores "90" as
                        // the custom minutes.
                        int tallisFormula = 1;
                        String tallisFormulaMin = siteData.settings.tallisMins;
                        switch (tallisFormulaMin) {
                            case "0":
                                tallisFormula = 1;
                                break;
                            case "115":
                                tallisFormula = 2;
                                break;
                            case "110":
                                tallisFormula = 3;
                                break;
                            case "100":
                                tallisFormula = 4;
                                break;
                            default:
                                // custom
                                tallisFormula = 5;
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("tallis_mins"), tallisFormulaMin).apply();
                                break;
                        }
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("tallis_formula"), Integer.toString(tallisFormula)).apply();
                    }

                    // A null or "0" offset writes nothing, so an offset stored by an earlier fetch
                    // is kept.
                    if (siteData.settings.candlelightingOffset != null && !Utils.isEqual(siteData.settings.candlelightingOffset, "0")) {
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("candlelighting_offset"), siteData.settings.candlelightingOffset).apply();
                    }

                    if (siteData.settings.havdalahOffset != null && !Utils.isEqual(siteData.settings.havdalahOffset, "0")) {
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(PrefKeys.key("havdalah_offset"), siteData.settings.havdalahOffset).apply();
                    }

                    // The menu fragment is added on the first successful load; later loads, such
                    // as after `updateLoginState`, only refresh its menu.
                    if (findFragment(R.id.container_leftDrawer) == null) {
                        replaceFragment(R.id.container_leftDrawer, MenuFragment.class, null);
                    } else {
                        ((MenuFragment) findFragment(R.id.container_leftDrawer)).loadMenu();
                    }

                    // The callback runs only after data, location and preferences are all saved;
                    // when no data is available it never runs.
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the loading overlay is showing, menu and home taps are consumed and ignored.
        if (loadingOverlay.isShown()) {
            return true;
        }

        // The visible fragment handles the item first; only unhandled items reach the base
        // activity, for example for drawer toggling.
        final Fragment current = getCurrentFragment();
        if (current != null) {
            if (current.onOptionsItemSelected(item)) return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showFragment(int container, Fragment fragment, FragmentOptions options) {
        // Persistent `BaseFragment`s are not shown without a network and the user gets an alert
        // instead. Every other fragment is shown regardless.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isPersistent() && !checkInternet()) {
            return;
        }
        super.showFragment(container, fragment, options);
    }

    public boolean checkInternet() {
        // Shows the alert itself, so callers only need the boolean.
        if (!Utils.isNetworkAvailable(this)) {
            DialogUtil.showAlert(this, "There has been an error", "Please check your internet connection and try again.", getString(android.R.string.ok));
            return false;
        }
        return true;
    }

    /**
     * Shared click handler for footer views; ids that are not listed are ignored.
     */
    public class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handleClick(view.getId());
        }

        /**
         * Public so callers can trigger a footer action by view id without a `View`.
         */
        public void handleClick(int id) {
            switch (id) {
                case R.id.tvSponsor:
                    openSponsor();
                    break;
                case R.id.ivPoweredByLorlaZo:
                    IntentUtils.openUrl(MainActivity.this, "https://www.provider.example/");
                    break;
                case R.id.tvShareAlt:
                    shareApp();
                    break;
            }
        }
    }

    private void openSiddurPdf() {
        AssetManager am = getAssets();

        // The bundled PDF is copied from assets once into the app's "Docs" folder on external
        // storage, and later opens reuse that copy.
        File f = new File(getExternalFilesDir("Docs"), "Shacharit.pdf");
        if (!f.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = am.open("Shacharit.pdf");

                out = new FileOutputStream(f);

                IOUtil.copy(in, out, null);
            } catch (Exception e) {
                // A partial copy is removed, so the next open copies the file again.
                f.delete();
                Log.e("tag", e.getMessage());
            } finally {
                IOUtil.closeQuietly(in);
                IOUtil.closeQuietly(out);
            }
        }


        // The file is opened by an external viewer; if none exists, `IntentUtils.startActivity`
        // shows the given message.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(f), "application/pdf");

        IntentUtils.startActivity(this, target, "No applications found to open PDF");
    }

    public void handleUrl(String url, boolean setUrl) {

        // Keywords are checked before anything else, so "share" always shares even if it looks
        // like a URL. The siddur page URL opens the bundled PDF only when offline, and online it
        // falls through to the generic URL branches. A null URL that matches no keyword does
        // nothing.
        if (Utils.isEqual(url, "contact")) {
            openContact();
        } else if (Utils.isEqual(url, "donate")) {
            openDonate();
        } else if (Utils.isEqual(url, "website") || Utils.isEqual(url, "seemore")) {
            openLeftDrawer();
        } else if (Utils.isEqual(url, "myaccount")) {
            openMyAccount();
        } else if (Utils.isEqual(url, "share")) {
            shareApp();
        } else if (Utils.isEqual(url, "zmanim")) {
            openZmanim();
        } else if (Utils.isEqual(url, "calendar")) {
            openCalendar();
        } else if (Utils.isEqual(url, "sponsor")) {
            openSponsor();
        } else if (Utils.isEqual(url, "otherapps")) {
            openAppsPage();
        } else if (!Utils.isNetworkAvailable(this) && "http://www.congregation.example/siddur.html".equals(url)){
            // offline: open the bundled PDF instead
            openSiddurPdf();
        } else if (url != null) {
            // With `setUrl`, the link opens outside the app. Otherwise it opens in an in-app web
            // view through `showFragment`'s internet check.
            if (setUrl) {
                if (isDataReady() && siteData.urlTemplate != null) {
                    // With a template such as "…?page=URLREPLACE" and URL "events", the template
                    // becomes "…?page=events". The result then goes through
                    // `ImageResolver.normalizeSeparator` with "?" and "&".
                    url = ImageResolver.normalizeSeparator(siteData.urlTemplate.replace("URLREPLACE", url), "?", "&");
                }
                IntentUtils.openUrl(getHostActivity(), url);
            } else {
                showCenterFragment(WebViewFragment.newInstance(url));
            }
        }
    }

    private void showCenterFragment(RBFragment fragment) {
        // Goes through the overridden `showFragment`, so persistent fragments still get the
        // internet check.
        showFragment(R.id.container_center, fragment, null);
    }

    private void showCenterFragmentClass(Class<? extends RBFragment> fragment, Bundle args) {
        // Uses `replaceFragment` with a class and args, which does not pass through the
        // `showFragment` check.
        replaceFragment(R.id.container_center, fragment, args);
    }

    private void openSponsor() {
        String url;
        // Needs `siteData` loaded, since `settings` is read directly. The sponsor URL is
        // preferred, then the fallback URL; if both are empty, nothing opens.
        if (!TextUtils.isEmpty(siteData.settings.sponsorUrl)) {
            url = siteData.settings.sponsorUrl;
        } else {
            url = siteData.settings.sponsorFallbackUrl;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        showCenterFragment(WebViewFragment.newInstance(url));
    }

    private void openCalendar() {
        // The page path is appended directly to the configured base URL, so the base URL's own
        // ending decides the separator.
        showCenterFragment(WebViewFragment.newInstance(MyApplication.getAppConfig(this).settings.baseUrl+"cal.php?view=week"));
    }

    private void openAppsPage() {
        showCenterFragment(WebViewFragment.newInstance("http://www.developer.example/android.php#jewish"));
    }

    private void shareApp() {
        // The share text adds "getapp" to the configured base URL and goes out with a null
        // subject.
        IntentUtils.share(this, null, String.format("Check out %s's mobile app! %sgetapp", "Sample Synagogue of Exampleville", MyApplication.getAppConfig(this).settings.baseUrl));
    }

    private void openContact() {
        showCenterFragmentClass(ContactUsFragment.class, null);
    }

    private void openMyAccount() {
        showCenterFragment(WebViewFragment.newInstance(MyApplication.getAppConfig(this).settings.baseUrl + "members/my-account.php"));
    }

    private void openZmanim() {
        showCenterFragment(ZmanimFragment.newInstance(false));
    }

    private void openDonate() {
        showCenterFragmentClass(DonateFragment.class, null);
    }

    private void openLeftDrawer() {
        // Uses `drawerModule`, so the open still passes its `canOpenDrawer` check.
        drawerModule.openDrawer(Gravity.LEFT);
    }

    private void initUi() {}

    @Override
    public String getScreenName() {
        return "MainActivity";
    }

    /**
     * Holds the raw JSON of the last successful site-data fetch, read back when a fetch fails.
     */
    public static final String PREF_KEY_DATA_CACHE  = "PREF_KEY_DATA_CACHE";

    /**
     * Bundle key under which `onSaveInstanceState` stores `siteData` and `onCreate` reads it back.
     */
    private static final String KEY_DATA = "data";

    /**
     * Read by the drawer module's `canOpenDrawer`; while true, no drawer can be opened.
     */
    private boolean drawerLocked;

}
