/*
 * Tells whether two millisecond timestamps fall on the same calendar date in the default time zone
 * by comparing day of month, month and year. One Calendar is reused: the first timestamp's fields
 * are read before it is set to the second.
 */
package app.theme;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDays {
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance(Locale.getDefault());
        c1.setTimeInMillis(time1);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int month1 = c1.get(Calendar.MONTH);
        int year1 = c1.get(Calendar.YEAR);

        c1.setTimeInMillis(time2);
        int day2 = c1.get(Calendar.DAY_OF_MONTH);
        int month2 = c1.get(Calendar.MONTH);
        int year2 = c1.get(Calendar.YEAR);

        boolean result = (day1 == day2) && (month1 == month2) && (year1 == year2);
        return result;
    }
}
