// Stand-in for the com.rustybrick Jewish utilities library's Parsha, not served here: the coming
// Shabbat's parsha (today's on Shabbat), on the Israel schedule when the date is set so, from
// KosherJava's JewishCalendar and HebrewDateFormatter.
package com.rustybrick.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;

public class Parsha {
    private JewishCalendar shabbat;

    /** Steps forward to the first day that reads a parsha, past a Shabbat that is a festival. */
    public void setDate(JewishDate date) {
        shabbat = (JewishCalendar) date.jewishCalendar.clone();
        while (shabbat.getParshah() == JewishCalendar.Parsha.NONE) {
            shabbat.forward(Calendar.DATE, 1);
        }
    }

    public String getName() {
        return JewishDate.formatter(false).formatParsha(shabbat);
    }

    public String getHebrewName() {
        return JewishDate.formatter(true).formatParsha(shabbat);
    }
}
