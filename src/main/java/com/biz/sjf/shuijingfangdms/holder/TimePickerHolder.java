/*
 * Drives a year/month picker dialog that can also switch to picking a year plus a quarter. The
 * constructor builds the picker configuration, binds the views and the mode switch, creates the
 * wheels, then wires cancel, the quarter radio buttons and confirm. All choices accumulate in one
 * ChooseDateEntity shared by these handlers. Confirm fills in the year and, in month mode, the
 * month, passes the entity to the callback and closes the dialog.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.biz.application.BaseApplication;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseHolder;
import com.biz.sjf.shuijingfangdms.entity.ChooseDateEntity;
import com.biz.util.RxUtil;
import com.jzxiang.pickerview.TimeWheel;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.wheel.OnWheelChangedListener;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.Calendar;

import rx.Observable;
import rx.functions.Action1;

public class TimePickerHolder extends BaseHolder {

    private PickerConfig mPickerConfig;

    private TimeWheel timeWheel;

    private TextView mTvCancel;
    private TextView mTvConfirm;
    private TextView mTvSwitch;

    private WheelView year;
    private WheelView month;

    /**
     * 月份模式=false，季度模式=true
     */
    private boolean isQuarter = false;

    /**
     * One instance is reused for every confirm, so fields not written in the current mode keep
     * their earlier values. For example, season is set only by a radio click and is not cleared by
     * switching to month mode.
     */
    private ChooseDateEntity chooseDateEntity = new ChooseDateEntity();

    public TimePickerHolder(View view, Action1<ChooseDateEntity> cb, Dialog dialog) {
        super(view);
        initPickConfig();
        initView(view);
        initWheel(view);
        RxUtil.click(mTvCancel).subscribe(o -> dialog.dismiss());
        // Season codes are an empty string for the whole year, otherwise the quarter number as
        // text.
        RxUtil.click(view.findViewById(R.id.rbAllYear)).subscribe(o -> chooseDateEntity.season = "");
        RxUtil.click(view.findViewById(R.id.rbQuarter1)).subscribe(o -> chooseDateEntity.season = "1");
        RxUtil.click(view.findViewById(R.id.rbQuarter2)).subscribe(o -> chooseDateEntity.season = "2");
        RxUtil.click(view.findViewById(R.id.rbQuarter3)).subscribe(o -> chooseDateEntity.season = "3");
        RxUtil.click(view.findViewById(R.id.rbQuarter4)).subscribe(o -> chooseDateEntity.season = "4");
        RxUtil.click(mTvConfirm).subscribe(o -> {
            chooseDateEntity.isQuarter = isQuarter;
            chooseDateEntity.year = String.valueOf(timeWheel.getCurrentYear());
            if (!isQuarter) {
                // Month is padded to two digits: month 3 becomes "03", month 11 stays "11". In
                // quarter mode the month field is left untouched.
                if (timeWheel.getCurrentMonth() < 10) {
                    chooseDateEntity.month = "0" + timeWheel.getCurrentMonth();
                } else {
                    chooseDateEntity.month = String.valueOf(timeWheel.getCurrentMonth());
                }
            }

            // Observable.just delivers the entity to cb on the calling thread, before the dialog
            // is dismissed.
            Observable.just(chooseDateEntity).subscribe(cb);

            dialog.dismiss();
        });
    }

    /**
     * The holder is not returned; its behaviour lives in the click handlers registered by the
     * constructor.
     */
    public static void createViewHolder(View view, Action1<ChooseDateEntity> cb, Dialog dialog) {
        new TimePickerHolder(view, cb, dialog);
    }

    private void initPickConfig() {
        mPickerConfig = new PickerConfig();
        mPickerConfig.mType = Type.YEAR_MONTH;

        Calendar cal = Calendar.getInstance();
        // Sets the wheels' lower bound to 1 January 1900.
        cal.set(1900, Calendar.JANUARY, 1);
        long minMillis = cal.getTimeInMillis();
        mPickerConfig.mMinCalendar = new WheelCalendar(minMillis);

        Calendar calendarMax = Calendar.getInstance();
        // Day 0 is accepted by the default lenient Calendar and rolls back one day, so the upper
        // bound becomes 31 December 2199.
        calendarMax.set(2200, Calendar.JANUARY, 0);
        long maxMillis = calendarMax.getTimeInMillis();
        mPickerConfig.mMaxCalendar = new WheelCalendar(maxMillis);

        mPickerConfig.mThemeColor = BaseApplication.getAppContext().getResources().getColor(R.color.color_333333);
    }

    private void initView(View view) {
        mTvCancel = view.findViewById(R.id.tvCancel);
        mTvConfirm = view.findViewById(R.id.tvConfirm);
        mTvSwitch = view.findViewById(R.id.tvSwitch);

        RxUtil.click(mTvSwitch).subscribe(o -> {
            // The branch tests the mode before it flips. Leaving quarter mode shows the month
            // wheel and hides the quarter choices; entering it does the reverse.
            if (isQuarter) {
                mTvSwitch.setText(R.string.dialog_time_switch_quarter);
                view.findViewById(R.id.rgQuarter).setVisibility(View.GONE);
                view.findViewById(R.id.month).setVisibility(View.VISIBLE);
            } else {
                mTvSwitch.setText(R.string.dialog_time_switch_month);
                view.findViewById(R.id.rgQuarter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.month).setVisibility(View.GONE);
            }

            isQuarter = !isQuarter;
        });
    }

    private void initWheel(View view) {
        // TimeWheel is built from the finished config, so initPickConfig must run first. Confirm
        // reads its current year and month.
        timeWheel = new TimeWheel(view, mPickerConfig);
        year = view.findViewById(R.id.year);
        month = view.findViewById(R.id.month);
        year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }
}
