// Stand-in for the jzxiang TimePickerDialog library (not served): which wheels a picker shows.
package com.jzxiang.pickerview.data;

/**
 * The library's Type also has ALL, YEAR_MONTH_DAY and HOURS_MINS, among others.
 */
public enum Type {
    /** Year and month wheels only. */
    YEAR_MONTH
}
