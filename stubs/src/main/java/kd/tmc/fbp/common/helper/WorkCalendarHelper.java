// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.WorkCalendarHelper.
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 工作日历。集合的每行在字段 calendar 引用一个日历，日历的分录 holidays 逐行列出假日（字段 date）。
 */
public final class WorkCalendarHelper {

    private WorkCalendarHelper() {
    }

    /** 是否工作日：周一至周五，且不是集合中任一日历的假日（按日历日比较）。 */
    public static boolean isWorkDay(DynamicObjectCollection workCalendars, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            return false;
        }
        for (DynamicObject row : workCalendars) {
            for (DynamicObject holiday : row.getDynamicObject("calendar").getDynamicObjectCollection("holidays")) {
                if (DateUtils.getDiffDays(holiday.getDate("date"), date) == 1) {
                    return false;
                }
            }
        }
        return true;
    }
}
