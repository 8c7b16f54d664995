/*
 * Turns a date into a label based on its age on the current clock. Older than a year gives the
 * full date, older than a day gives month-day, and below that whole hours or minutes followed by
 * "ago". Anything else, including a future date with a negative diff, gives the just-now label. A
 * null date returns null.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeShowUtil {
    //得到输入日期的正式展示日期
    public static String getTimeFormatText(Date date) {
        if(date==null){
            return null;
        }
        long diff = new Date().getTime() - date.getTime();//时间差的毫秒数
        long r = 0;
        if (diff > year) {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        if (diff > day&&diff<year) {
            r = (diff / day);
            return new SimpleDateFormat("MM-dd").format(date);
        }
        if (diff > hour&&diff<day) {
            // Integer division truncates. For example, 150 minutes old gives 150/60 = 2 and the
            // label reads 2 followed by the hours-ago suffix.
            r = (diff / hour);
            return r + "小时前";
        }
        if (diff > minute&&diff<hour) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }
    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 31 * day;// 月
    /**
     * Twelve 31-day months make 372 days, so a date 365 days old still shows as MM-dd.
     */
    private static final long year = 12 * month;// 年

    public static String getTimeFormatText(String utcTime) {
        return utcTime;
    }
}
