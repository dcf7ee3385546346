// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.TermHelper.
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 期限计算：按节假日调整规则调整结算日。
 */
public final class TermHelper {

    private TermHelper() {
    }

    /**
     * 按规则把 date 调到工作日：null 或 no_adjust 不调整；following 取当天或之后第一个工作日；
     * preceding 取当天或之前最后一个工作日；modified_following 同 following，跨月则改用 preceding。
     */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendars, Date date,
            AdjustMethodEnum adjustMethod) {
        if (date == null || adjustMethod == null) {
            return date;
        }
        switch (adjustMethod) {
            case following:
                return moveToWorkDay(workCalendars, date, 1);
            case preceding:
                return moveToWorkDay(workCalendars, date, -1);
            case modified_following:
                Date following = moveToWorkDay(workCalendars, date, 1);
                return sameMonth(date, following) ? following : moveToWorkDay(workCalendars, date, -1);
            default:
                return date;
        }
    }

    /** 从 date 起按 step（+1 向后，-1 向前）逐日移动，直到工作日。 */
    private static Date moveToWorkDay(DynamicObjectCollection workCalendars, Date date, int step) {
        Date current = date;
        while (!WorkCalendarHelper.isWorkDay(workCalendars, current)) {
            current = DateUtils.getNextDay(current, step);
        }
        return current;
    }

    private static boolean sameMonth(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
    }
}
