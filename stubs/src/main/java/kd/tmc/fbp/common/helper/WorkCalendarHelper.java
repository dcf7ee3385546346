// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.WorkCalendarHelper.
package kd.tmc.fbp.common.helper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 工作日历。集合的每行在字段 calendar 引用一个日历，日历的分录 holidays 逐行列出假日（字段 date）。
 */
public final class WorkCalendarHelper {

    private WorkCalendarHelper() {
    }

    /** 是否工作日：周一至周五，且不是集合中任一日历的假日（按日历日比较）。 */
    public static boolean isWorkDay(DynamicObjectCollection workCalendars, Date date) {
        LocalDate day = toLocalDate(date);
        DayOfWeek dayOfWeek = day.getDayOfWeek();
        if (dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY) {
            return false;
        }
        if (workCalendars == null) {
            return true;
        }
        for (DynamicObject row : workCalendars) {
            DynamicObject calendar = row.getDynamicObject("calendar");
            if (calendar != null && isHoliday(calendar, day)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHoliday(DynamicObject calendar, LocalDate day) {
        for (DynamicObject holiday : calendar.getDynamicObjectCollection("holidays")) {
            Date holidayDate = holiday.getDate("date");
            if (holidayDate != null && toLocalDate(holidayDate).equals(day)) {
                return true;
            }
        }
        return false;
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
