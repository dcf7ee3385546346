// Stand-in for the TMC foundation library class kd.tmc.fbp.common.util.DateUtils.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 日期工具：按系统默认时区的日历日计算。
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 从 from 到 to 的日历天数，两端都计入：同一天为 1，次日为 2，前一天为 0。
     * 只比较日历日，忽略时分秒。
     */
    public static int getDiffDays(Date from, Date to) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to)) + 1;
    }

    /** date 之前 days 天（保留时分秒）。 */
    public static Date getLastDay(Date date, int days) {
        return plusDays(date, -days);
    }

    /** date 之后 days 天（保留时分秒）。 */
    public static Date getNextDay(Date date, int days) {
        return plusDays(date, days);
    }

    /** 按格式解析日期文本。 */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 按格式输出日期文本。 */
    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 通用最大日期 2999-12-31（当天零点）。 */
    public static Date getCommonMaxDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date plusDays(Date date, int days) {
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }
}
