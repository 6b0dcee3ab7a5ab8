/*
 * Gives the current time and formats dates by pattern through Commons Lang.
 */
package com.melnelor.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Date helpers.
 */
public class DateUtil {
    private DateUtil() {
    }

    public static Date getSysTime() {
        return new Date();
    }

    /**
     * Uses the 24-hour HH field and the JVM's default time zone, as DateFormatUtils does when
     * given no zone.
     */
    public static String formatDateTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
