// Stand-in for the com.rustybrick Jewish utilities library's JewishDate, not served here: today's
// Hebrew date, from KosherJava's JewishCalendar and HebrewDateFormatter.
package com.rustybrick.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;

public class JewishDate {
    public final Calendar calendar = Calendar.getInstance();
    final JewishCalendar jewishCalendar = new JewishCalendar(calendar);

    public String getHebrewDateEnglish() {
        return format(false);
    }

    public String getHebrewDateHebrew() {
        return format(true);
    }

    private String format(boolean hebrew) {
        return formatter(hebrew).format(jewishCalendar);
    }

    static HebrewDateFormatter formatter(boolean hebrew) {
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(hebrew);
        return formatter;
    }

    public void setInIsrael(boolean inIsrael) {
        jewishCalendar.setInIsrael(inIsrael);
    }
}
