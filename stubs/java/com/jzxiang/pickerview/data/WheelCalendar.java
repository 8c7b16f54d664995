// Stand-in for the jzxiang TimePickerDialog library (not served): a point in time split into the fields the wheels show.
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {

    /**
     * The library's WheelCalendar also holds day, hour and minute.
     */
    public final int year;
    /** 1 to 12. */
    public final int month;

    public WheelCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
    }
}
