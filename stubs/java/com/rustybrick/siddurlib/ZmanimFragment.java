// Stand-in for the com.rustybrick siddur library's zmanim screen, not served here: today's zmanim
// for the location saved under the chosen source, computed with KosherJava's
// ComplexZmanimCalendar and the library's preferences, as plain text lines.
package com.rustybrick.siddurlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.rustybrick.app.RBFragment;
import com.rustybrick.data.LocationStore;
import com.rustybrick.location.Location;
import com.rustybrick.siddurlib.db.DbTable;
import com.rustybrick.siddurlib.prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ZmanimFragment extends RBFragment {
    private static final long MINUTE = 60 * 1000;
    private static final double ZENITH = AstronomicalCalendar.GEOMETRIC_ZENITH;

    public static ZmanimFragment newInstance(boolean showToolbar) {
        return new ZmanimFragment();
    }

    @Override
    public String getTitle(Context context) {
        return "Zmanim";
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(18);
        text.setText(getZmanim());
        ScrollView view = new ScrollView(getActivity());
        view.addView(text);
        return view;
    }

    private String getZmanim() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int source = prefs.getInt(ActivityModuleSiddurLib.KEY_LOCATION_SOURCE, 0);
        Location location = new LocationStore(DbTable.rb_location.getTableName()).load(getActivity(), source);
        if (location == null) {
            return "No location saved";
        }
        TimeZone zone = TimeZone.getTimeZone(location.rawDh);
        ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation(location.name, location.lat, location.lon, location.elevation, zone));
        zc.setCalendar(Calendar.getInstance(zone));
        Date sunrise = zc.getSunrise();
        Date sunset = zc.getSunset();

        Date alos = "2".equals(pref(prefs, "zmanim_formula")) ? minutes(sunrise, -72) : zc.getSunriseOffsetByDegrees(ZENITH + 16.1);

        String tallisFormula = pref(prefs, "tallis_formula");
        String tallisMins = pref(prefs, "tallis_mins");
        Date tallis = null;
        if ("2".equals(tallisFormula) || "3".equals(tallisFormula) || "4".equals(tallisFormula)) {
            double degrees = "2".equals(tallisFormula) ? 11.5 : "3".equals(tallisFormula) ? 11 : 10.2;
            tallis = zc.getSunriseOffsetByDegrees(ZENITH + degrees);
        } else if ("5".equals(tallisFormula) && tallisMins != null) {
            tallis = minutes(sunrise, -Integer.parseInt(tallisMins));
        }

        String tzaisFormula = pref(prefs, "tzais_formula");
        Date tzais;
        switch (tzaisFormula != null ? Integer.parseInt(tzaisFormula) : 0) {
            case 1: tzais = minutes(sunset, 36); break;
            case 2: tzais = minutes(sunset, 42); break;
            case 3: tzais = minutes(sunset, 45); break;
            case 4: tzais = minutes(sunset, 50); break;
            case 6: tzais = zc.getSunsetOffsetByDegrees(ZENITH + 9.5); break;
            case 7: tzais = zc.getSunsetOffsetByDegrees(ZENITH + 6); break;
            case 8: tzais = minutes(sunset, 72); break;
            default: tzais = zc.getSunsetOffsetByDegrees(ZENITH + 8.5); break;
        }

        String candles = pref(prefs, "candlelighting_offset");
        String havdalah = pref(prefs, "havdalah_offset");

        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        format.setTimeZone(zone);
        StringBuilder text = new StringBuilder(location.name + "\n");
        line(text, format, "Alos", alos);
        line(text, format, "Earliest Tallis", tallis);
        line(text, format, "Sunrise", sunrise);
        line(text, format, "Latest Shema", zc.getSofZmanShmaGRA());
        line(text, format, "Midday", zc.getChatzos());
        line(text, format, "Candle Lighting", minutes(sunset, -(candles != null ? Integer.parseInt(candles) : 18)));
        line(text, format, "Sunset", sunset);
        line(text, format, "Tzais", tzais);
        line(text, format, "Havdalah", havdalah != null ? minutes(sunset, Integer.parseInt(havdalah)) : null);
        return text.toString();
    }

    private static String pref(SharedPreferences prefs, String name) {
        return prefs.getString(PrefKeys.key(name), null);
    }

    private static Date minutes(Date date, int minutes) {
        return date == null ? null : new Date(date.getTime() + minutes * MINUTE);
    }

    private static void line(StringBuilder text, SimpleDateFormat format, String name, Date time) {
        if (time != null) {
            text.append('\n').append(name).append(": ").append(format.format(time));
        }
    }
}
