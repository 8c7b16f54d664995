// Stand-in for the jzxiang TimePickerDialog library (not served): drives the year and month wheels of a picker layout.
package com.jzxiang.pickerview;

import android.view.View;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Finds the wheels by their id names (year, month, and day, hour, minute, which the year-month
 * type hides when the layout has them). The year wheel offers every year from the config's
 * minimum to its maximum; the month wheel offers the months of the selected year that lie in
 * that range. Both start at today, moved into the range.
 */
public class TimeWheel {

    private final PickerConfig mConfig;
    private final WheelView mYear;
    private final WheelView mMonth;
    private int mFirstMonth;

    public TimeWheel(View view, PickerConfig config) {
        mConfig = config;
        mYear = findWheel(view, "year");
        mMonth = findWheel(view, "month");
        // The config's type is never read: these wheels are hidden whatever it says, where the
        // library shows the wheels its Type selects.
        for (String hiddenId : new String[]{"day", "hour", "minute"}) {
            WheelView wheel = findWheel(view, hiddenId);
            if (wheel != null) {
                wheel.setVisibility(View.GONE);
            }
        }
        mYear.setSelectedTextColor(config.mThemeColor);
        mMonth.setSelectedTextColor(config.mThemeColor);

        // The wheels start at today, where the library starts them at the current date held in its
        // config.
        Calendar today = Calendar.getInstance();
        int year = Math.max(config.mMinCalendar.year, Math.min(today.get(Calendar.YEAR), config.mMaxCalendar.year));
        List<String> years = new ArrayList<>();
        for (int y = config.mMinCalendar.year; y <= config.mMaxCalendar.year; y++) {
            years.add(y + "年");
        }
        mYear.setItems(years, year - config.mMinCalendar.year);
        fillMonths(today.get(Calendar.MONTH) + 1);
        mYear.addChangingListener((wheel, oldValue, newValue) -> fillMonths(getCurrentMonth()));
    }

    public int getCurrentYear() {
        return mConfig.mMinCalendar.year + mYear.getCurrentItem();
    }

    /** 1 to 12. */
    public int getCurrentMonth() {
        return mFirstMonth + mMonth.getCurrentItem();
    }

    /** Offers the months of the selected year within the range, keeping the given month if it is one. */
    private void fillMonths(int keep) {
        int year = getCurrentYear();
        mFirstMonth = year == mConfig.mMinCalendar.year ? mConfig.mMinCalendar.month : 1;
        int last = year == mConfig.mMaxCalendar.year ? mConfig.mMaxCalendar.month : 12;
        List<String> months = new ArrayList<>();
        for (int m = mFirstMonth; m <= last; m++) {
            months.add(String.format(Locale.ROOT, "%02d月", m));
        }
        mMonth.setItems(months, Math.max(mFirstMonth, Math.min(keep, last)) - mFirstMonth);
    }

    private static WheelView findWheel(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }
}
