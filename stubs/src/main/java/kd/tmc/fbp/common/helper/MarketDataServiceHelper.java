// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.MarketDataServiceHelper.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 市场数据：参考利率（基础资料 tbd_referrate）的行情。
 * 行情是参考利率分录 entryentity 的行，字段 date（日期）、rate（利率）。
 */
public final class MarketDataServiceHelper {

    private MarketDataServiceHelper() {
    }

    /**
     * 编码为 refRateNumber 的参考利率在 from..to（按日历日，含两端）之间的行情，按日期排序；没有时为空 Map。
     */
    public static Map<Date, BigDecimal> referRate(String refRateNumber, Date from, Date to) {
        Map<Date, BigDecimal> quotes = new TreeMap<>();
        QFilter numberFilter = new QFilter("number", "=", refRateNumber);
        for (DynamicObject referRate : InMemoryDatabase.load("tbd_referrate", numberFilter.toArray())) {
            for (DynamicObject quote : referRate.getDynamicObjectCollection("entryentity")) {
                Date date = quote.getDate("date");
                if (DateUtils.getDiffDays(from, date) >= 1 && DateUtils.getDiffDays(date, to) >= 1) {
                    quotes.put(date, quote.getBigDecimal("rate"));
                }
            }
        }
        return quotes;
    }
}
