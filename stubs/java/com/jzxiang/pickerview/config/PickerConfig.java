// Stand-in for the jzxiang TimePickerDialog library (not served): the settings a TimeWheel is built from.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;

public class PickerConfig {

    public Type mType = Type.YEAR_MONTH;
    /** Earliest and latest dates the wheels offer. */
    public WheelCalendar mMinCalendar;
    public WheelCalendar mMaxCalendar;
    /** Colour of the selected entry. */
    public int mThemeColor;
}
