/*
 * Tests the helper that rebuilds a loan's rate adjustment rows from the loan, its audited adjust
 * and extension bills and reference-rate quotes, plus its cycle-date, perpetual-bond and quote
 * lookups. Every fixture is saved to an in-memory store, and the store is wiped before each test,
 * so the helper finds bills and quotes only by querying. upd runs updateRateAdjustList and
 * flattens the rows into "seq:[confirm>]effect=rate" text, which each test compares with an
 * expected schedule. All dates are written as yy-MM-dd text and turned into dates by put.
 */
package kd.tmc.cfm.common.helper;

import static kd.tmc.cfm.common.helper.CfmRateAdjustHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 借款单利率调整分录（updateRateAdjustList）及其下各利率规则的测试
 */
public class CfmRateAdjustHelperRateTest {

    /**
     * Entity names for contract extension bills, bond extension bills and bond loan bills, shared
     * by ext, bond and the perpetual-bond checks.
     */
    static final String EXT = "cfm_contractextendbill", EXTBO = "cfm_contractextend_bo", BOND = "cfm_loanbill_bond";
    /**
     * Prepended by loan and bond; put assigns pairs in order, so a test passing expiredate or
     * startintdate again overrides these defaults.
     */
    static final Object[] LOAN = {"startintdate", "24-01-10", "expiredate", "24-12-31"};

    @BeforeEach
    void clear() {
        // Adjust and extension bills are found by query rather than passed in, so bills left by
        // another test would otherwise join the schedule.
        InMemoryDatabase.clear();
    }

    @Test
    void fixedRateFromAuditedAdjustBills() {
        DynamicObject loan = loan("interesttype", "fixed", "bizdate", "24-01-05", "loanrate", "3.8");
        // This preset 9% row does not appear in the expected output, so for fixed rates the rows
        // are rebuilt rather than kept.
        row(loan, "rateadjust_entry", "ra_yearrate", "9");
        adj(loan, "RA2", "24-08-01", "lloanrate", "3.5", "afterlloanrate", "3.8");
        // Saved after RA2 but effective earlier; the expected rows list RA1 before RA2, ordered by
        // effect date, not by save order.
        adj(loan, "RA1", "24-04-01", "lloanrate", "3.0", "afterlloanrate", "3.5");
        // billstatus is a header key, so "A" overwrites the audited "C" that bill sets first, and
        // this bill must be ignored.
        adj(loan, "RA3", "24-09-01", "afterlloanrate", "9", "billstatus", "A");
        // 首行：业务日期、首张调整前利率；未审核的不计
        String rows = "1:24-01-05=3 2:24-04-01=3.5 3:24-08-01=3.8";
        assertEquals(rows, upd(loan, null));
        // An agreed-rate loan is expected to give exactly the same rows as a fixed one.
        loan.set("interesttype", "agree");
        assertEquals(rows, upd(loan, null));
    }

    @Test
    void floatDeadlineRowPerQuoteChange() {
        // Rates add 50 BP to the quote and confirm dates sit rateresetdays (2) before effect:
        // start 24-01-10 confirms on 24-01-08 at 3.45+0.5=3.95. The 24-03-20 quote repeats 3.45
        // and adds nothing; the 24-12-30 quote would take effect on 25-01-01, past the 24-12-31
        // expiry.
        DynamicObject loan = loan("interesttype", "float", "rateadjuststyle", "deadline", "ratefloatpoint", "50",
                "productfactory", obj("pf", "rateresetdays", 2), "referencerate", refRate("LPR", "24-01-01", "3.45",
                        "24-03-20", "3.45", "24-05-20", "3.95", "24-07-01", "3.65", "24-12-30", "3"));
        // 报价变动时加一行；报价未变、到期前的不计
        assertEquals("1:24-01-08>24-01-10=3.95 2:24-05-20>24-05-22=4.45 3:24-07-01>24-07-03=4.15", upd(loan, null));
    }

    @Test
    void floatCycleRowPerCycle() {
        // Quarterly resets from 24-03-31 keep the month end (03-31, 06-30, 09-30, 12-31), the last
        // one equal to expiry; each rate is the quote on the confirm date minus 10 BP, e.g. 03-29
        // takes the 03-20 quote 3.40, giving 3.3.
        DynamicObject loan = loan("interesttype", "float", "rateadjuststyle", "cycle", "ratesign", "subtract",
                "ratefloatpoint", "10", "rateadjustdate", "24-03-31", "rateadjustcycletype", "M", "rateadjustcycle", 3,
                "productfactory", obj("pf", "rateresetdays", 2), "referencerate", refRate("LPR", "24-01-01", "3.45",
                        "24-03-20", "3.40", "24-05-20", "3.95", "24-07-01", "3.65"));
        assertEquals("1:24-01-08>24-01-10=3.35 2:24-03-29>24-03-31=3.3 3:24-06-28>24-06-30=3.85 "
                + "4:24-09-28>24-09-30=3.55 5:24-12-29>24-12-31=3.55", upd(loan, null));
    }

    @Test
    void floatHandKeepsRowsAndMissingQuotesFail() {
        // With no float point set, the single hand row at start takes the 24-01-05 quote
        // unchanged, 3.45.
        DynamicObject loan = loan("interesttype", "float", "rateadjuststyle", "hand", "referencerate", refRate("LPR", "24-01-05", "3.45"));
        assertEquals("1:24-01-10=3.45", upd(loan, null));
        // Under the hand style an edited rate survives the next update instead of being
        // recomputed.
        loan.getDynamicObjectCollection("rateadjust_entry").get(0).set("ra_yearrate", "7");
        assertEquals("1:24-01-10=7", upd(loan, null));
        // 参考利率没有报价
        put(loan, "rateadjuststyle", "deadline", "referencerate", refRate("X"));
        assertTrue(assertThrows(KDBizException.class, () -> upd(loan, null)).getMessage().contains("参考利率数据"));
    }

    @Test
    void fixedRateExtensions() {
        Object[] fx = {"interesttype", "fixed", "loanrate", "3", "renewalexpiredate", "25-12-31"};
        DynamicObject loan = loan(fx), bond = bond(fx);
        ext(EXT, loan, "25-06-30", "25-12-31");
        // Only this extension changes the rate, so row 2 at 24-12-31 takes 4, and the later
        // extension from 25-06-30 carries 4 forward.
        ext(EXT, loan, "24-12-31", "25-06-30", "isadjustinterestrate", true, "renewalinterestrate", "4");
        // 变更利率取续期利率，否则沿用上一利率
        assertEquals("1:24-01-10=3 2:24-12-31=4 3:25-06-30=4", upd(loan, null));
        // 债券展期：取续期分录利率，保留首行
        row(bond, "rateadjust_entry", "ra_confirmdate", "24-01-10", "ra_yearrate", "2.8");
        // "loanrate" starts with l, so bill places it on the loanbilllist entry, which supplies
        // the 4.4 of the extension row.
        ext(EXTBO, bond, "24-12-31", "25-12-31", "loanrate", "4.4");
        assertEquals("1:24-01-10=2.8 2:24-12-31=4.4", upd(bond, LoanWBTypeEnum.EXTEND));
        // 续期未变更利率：沿用续期起始日前最近一次调整后的利率
        DynamicObject adjusted = loan(fx);
        adj(adjusted, "RA1", "24-04-01", "lloanrate", "3", "afterlloanrate", "3.5");
        adj(adjusted, "RA2", "25-03-01", "lloanrate", "3.5", "afterlloanrate", "3.9");
        ext(EXT, adjusted, "24-12-31", "25-12-31");
        // Row 3 at the 24-12-31 extension start takes 3.5, RA1's after-rate; RA2 at 25-03-01 falls
        // inside the extension and still adds its own row.
        assertEquals("1:24-01-10=3 2:24-04-01=3.5 3:24-12-31=3.5 4:25-03-01=3.9", upd(adjusted, null));
    }

    @Test
    void floatSegmentsFromAdjustAndExtensionBills() {
        DynamicObject lpr = refRate("LPR", "24-01-05", "3.45", "24-05-20", "3.95", "24-12-28", "3.2", "25-02-01", "3.1");
        DynamicObject shi = refRate("SHI", "24-05-30", "2", "24-08-20", "2.5");
        Object[] flt = {"interesttype", "float", "rateadjuststyle", "deadline", "referencerate", lpr, "ratefloatpoint", "50"};
        DynamicObject loan = loan(cat(flt, "renewalexpiredate", "25-06-30"));
        // Before the switch the bill's before-float of 30 BP replaces the loan's 50: 3.45+0.3=3.75
        // and 3.95+0.3=4.25; after it SHI minus 20 BP gives 2-0.2=1.8 and 2.5-0.2=2.3.
        adj(loan, "RA1", "24-06-01", "refrate", lpr, "afterrefrate", shi, "lratefloatpoint", "30", "afterlratesign", "subtract",
                "afterlratefloatpoint", "20");
        ext(EXT, loan, "24-12-31", "25-06-30", "isadjustinterestrate", true, "referencerate", lpr, "rateadjuststyle", "deadline",
                "ratefloatpoint", "100");
        // 调整前 LPR+30BP，调整后 SHI-20BP，续期 LPR+100BP
        assertEquals("1:24-01-10=3.75 2:24-05-20=4.25 3:24-06-01=1.8 4:24-08-20=2.3 5:24-12-31=4.2 6:25-02-01=4.1", upd(loan, null));
        // 债券续期取分录上的参考利率、符号和浮动点
        DynamicObject bond = bond(cat(flt, "expiredate", "24-06-01", "renewalexpiredate", "24-12-31"));
        ext(EXTBO, bond, "24-06-01", "24-12-31", "lreferencerate", shi, "lratesign", "subtract", "lratefloatpoint", "20");
        assertEquals("1:24-01-10=3.95 2:24-05-20=4.45 3:24-06-01=1.8 4:24-08-20=2.3", upd(bond, LoanWBTypeEnum.EXTEND));
    }

    @Test
    void confirmDatesByCalendarRuleOrSofr() {
        DynamicObject contract = obj("contract", "rateresetadjustrule", "following"), pf = obj("pf", "rateresetdays", 2);
        // 24-01-08, a Monday, is made a holiday in the calendar hanging off the contract's
        // workcalendar entry.
        row(row(contract, "workcalendar", "calendar", obj("calendar")).getDynamicObject("calendar"), "holidays", "date", "24-01-08");
        DynamicObject loan = loan("interesttype", "float", "rateadjuststyle", "cycle", "expiredate", "24-06-30",
                "rateadjustdate", "24-04-08", "rateadjustcycletype", "M", "rateadjustcycle", 3, "productfactory", pf,
                "loancontractbill", contract, "referencerate", refRate("LPR", "24-01-01", "3.45", "24-01-05", "3.5",
                        "24-01-09", "3.6", "24-04-04", "3.7", "24-04-05", "3.75", "24-04-08", "3.8"));
        // 假日 01-08、周六 04-06 顺延或提前，重取利率
        assertEquals("1:24-01-09>24-01-10=3.6 2:24-04-08=3.8", upd(loan, null));
        contract.set("rateresetadjustrule", "preceding");
        // Preceding moves 01-08 back over the weekend to Friday 01-05 (3.5) and 04-06 back to
        // 04-05 (3.75).
        assertEquals("1:24-01-05>24-01-10=3.5 2:24-04-05>24-04-08=3.75", upd(loan, null));
        // SOFR：按工作日倒推重置天数
        contract.set("rateresetadjustrule", "no_adjust");
        pf.set("issofrrate", true);
        // Counting two working days back skips holiday 01-08: from 01-10 gives 01-09 then 01-05;
        // from 04-08 gives 04-05 then 04-04 (3.7).
        assertEquals("1:24-01-05>24-01-10=3.5 2:24-04-04>24-04-08=3.7", upd(loan, null));
    }

    @Test
    void perpetualBondPlusPointsWithinFloorAndCeiling() {
        DynamicObject fp = obj("finproduct", "perpetualbond", true);
        Object[] perp = {"finproduct", fp, "expiredate", "27-01-10", "ratefloor", "3.2", "rateceil", "4.5"};
        DynamicObject fixed = bond(cat(perp, "interesttype", "fixed", "loanrate", "3"));
        DynamicObject flt = bond(cat(perp, "interesttype", "float", "rateadjuststyle", "cycle", "rateadjustdate", "25-01-10",
                "rateadjustcycletype", "M", "rateadjustcycle", 12, "referencerate", refRate("LPR", "24-01-05", "3.45",
                        "25-01-05", "2.45", "26-01-05", "3.45")));
        for (String[] p : new String[][]{{"24-01-10", "10"}, {"25-01-10", "100"}, {"26-01-10", "200"}}) {
            row(fixed, "condition_entry_er", "effectdate_er", p[0], "pluspoint_er", p[1]);
            row(flt, "condition_entry_er", "effectdate_er", p[0], "pluspoint_er", p[1]);
        }
        // Plus points add to loanrate 3 and are clamped to 3.2..4.5: 3.1 rises to 3.2, 4 stays, 5
        // falls to 4.5.
        assertEquals("1:24-01-10=3.2 2:25-01-10=4 3:26-01-10=4.5", upd(fixed, null));
        // 调整前利率加利差；调整后利率封顶
        adj(fixed, "RA1", "25-06-01", "lloanrate", "3.3", "afterlloanrate", "5");
        // Before the bill the base is lloanrate 3.3 (3.4, 4.3); from 25-06-01 it is 5+1=6, capped
        // at 4.5.
        assertEquals("1:24-01-10=3.4 2:25-01-10=4.3 3:25-06-01=4.5", upd(fixed, null));
        // Quote plus points: 3.45+0.1=3.55, 2.45+1=3.45 and 3.45+2=5.45, capped at 4.5.
        assertEquals("1:24-01-10=3.55 2:25-01-10=3.45 3:26-01-10=4.5 4:27-01-10=3.45", upd(flt, null));
        // 按工作日历顺延确定日、重取利率后，仍加利差并对比上下限
        DynamicObject contract = obj("contract", "rateresetadjustrule", "following");
        row(contract, "workcalendar", "calendar", obj("calendar"));
        flt.set("loancontractbill", contract);
        // An empty calendar still rolls weekends forward: Saturday 26-01-10 confirms on 26-01-12
        // and Sunday 27-01-10 on 27-01-11, after their effect dates.
        assertEquals("1:24-01-10=3.55 2:25-01-10=3.45 3:26-01-12>26-01-10=4.5 4:27-01-11>27-01-10=3.45", upd(flt, null));
        assertTrue(isPerpetualBond(flt));
        // Being perpetual needs both the bond entity and a perpetual finproduct; a plain loan bill
        // with that product does not count.
        assertFalse(isPerpetualBond(obj("cfm_loanbill", "finproduct", fp)));
        assertFalse(isPerpetualBond(obj(BOND)));
        // Without a perpetual product the rate passes through uncompared.
        assertEquals(BigDecimal.TEN, getRateAfterCompare(obj(BOND), BigDecimal.TEN));
    }

    @Test
    void rateJumpRowsOfPerpetualBondForm() {
        AbstractFormDataModel model = new AbstractFormDataModel(BOND, new ArrayList<>());
        Object[] kv = {"startintdate", d("24-01-10"), "bizdate", d("24-01-08"), "expiredate", d("26-01-10"), "ratejumpcyclekey",
                "M", "ratejumpcycleval", 12, "ratejumpperpoint", BigDecimal.valueOf(100), "loanrate", BigDecimal.valueOf(3),
                "rateceil", new BigDecimal("4.5"), "ratefloor", new BigDecimal("2.5")};
        for (int i = 0; i < kv.length; i += 2) {
            model.setValue((String) kv[i], kv[i + 1]);
        }
        // Dates start at bizdate 24-01-08, not the start of interest, and step 12 months while
        // within the 26-01-10 expiry.
        assertEquals("[24-01-08, 25-01-08, 26-01-08]", f(getDateRange(model)));
        // 每周期加跳升点，以上下限为界
        assertEquals("[0, 100, 150.0]", points(model));
        model.setValue("ratejumpperpoint", BigDecimal.valueOf(-100));
        // With -100 per cycle, 3-1=2 is under the 2.5 floor, so the point is clamped to -50 and
        // stays there.
        assertEquals("[0, -50.0, -50.0]", points(model));
    }

    @Test
    void cycleDates() {
        Date jan31 = d("24-01-31"), may1 = d("24-05-01");
        // 保持月末
        assertEquals("[24-01-31, 24-02-29, 24-03-31, 24-04-30]", f(getCycleDateList(jan31, may1, "M", 1)));
        assertEquals("[23-01-31, 23-02-28, 23-03-31]", f(getMonthCycList(d("23-01-31"), d("23-03-31"), 1)));
        // Steps of 10 days stop at 02-20 because 03-01 would pass 02-29; "W" with 2 steps 14 days.
        assertEquals("[24-01-31, 24-02-10, 24-02-20]", f(getCycleDateList(jan31, d("24-02-29"), "D", 10)));
        assertEquals("[24-01-31, 24-02-14, 24-02-28]", f(getCycleDateList(jan31, d("24-02-29"), "W", 2)));
        // An unknown cycle type or a zero count returns just the start date.
        assertEquals("[24-01-31]", f(getCycleDateList(jan31, may1, "X", 1)));
        assertEquals("[24-01-31]", f(getCycleDateList(jan31, may1, "M", 0)));
        // A start after the end gives an empty list.
        assertEquals("[]", f(getCycleDateList(may1, jan31, "M", 1)));
    }

    @Test
    void loanDateYearRate() {
        DynamicObject loan = obj("cfm_loanbill", "referencerate", refRate("LPR", "24-01-01", "3.45", "24-01-05", "3.5"),
                "ratesign", "subtract", "ratefloatpoint", "25");
        // The quote dated 24-01-05 (3.5) minus 25 BP gives 3.25; adding 25 BP to the 24-01-01
        // quote gives 3.7.
        assertEquals("3.25", s(getLoanDateYearRate(loan, d("24-01-05"))));
        loan.set("ratesign", "add");
        assertEquals("3.7", s(getLoanDateYearRate(loan, d("24-01-01"))));
        // 无报价、无参考利率
        assertEquals(BigDecimal.ZERO, getLoanDateYearRate(loan, d("24-01-04")));
        assertEquals(BigDecimal.ZERO, getLoanDateYearRate(obj("cfm_loanbill"), d("24-01-05")));
    }

    static Date d(String s) {
        // Two-digit years, so "24-01-10" is read as 2024.
        return DateUtils.stringToDate(s, "yy-MM-dd");
    }

    static String f(Date x) {
        return DateUtils.formatString(x, "yy-MM-dd");
    }

    static String f(List<Date> dates) {
        return dates.stream().map(x -> f(x)).collect(Collectors.toList()).toString();
    }

    static Object[] cat(Object[] a, Object... b) {
        return Stream.concat(Stream.of(a), Stream.of(b)).toArray();
    }

    /** 赋值：日期文本转为日期 */
    static DynamicObject put(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // Only strings shaped like NN-NN-NN become dates, so rates such as "3.45" stay
            // strings; later pairs overwrite earlier ones.
            o.set((String) kv[i], v instanceof String && ((String) v).matches("\\d\\d-\\d\\d-\\d\\d") ? d((String) v) : v);
        }
        return o;
    }

    static DynamicObject obj(String entity, Object... kv) {
        // Saved at once so the helper's queries can find it by reference or primary key.
        DynamicObject o = put(BusinessDataServiceHelper.newDynamicObject(entity), kv);
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    static DynamicObject row(DynamicObject o, String entry, Object... kv) {
        return put(o.getDynamicObjectCollection(entry).addNew(), kv);
    }

    /** 借款单：24-01-10 起息，24-12-31 到期 */
    static DynamicObject loan(Object... kv) {
        return obj("cfm_loanbill", cat(LOAN, kv));
    }

    static DynamicObject bond(Object... kv) {
        return obj(BOND, cat(cat(LOAN, "loantype", "bond"), kv));
    }

    /** 参考利率及其报价（日期、利率） */
    static DynamicObject refRate(String no, String... q) {
        DynamicObject r = obj("tbd_referrate", "number", no);
        for (int i = 0; i < q.length; i += 2) {
            // q alternates date and rate; an odd count makes q[i + 1] throw.
            row(r, "entryentity", "date", q[i], "rate", q[i + 1]);
        }
        return r;
    }

    /** 已审核单据，含一行分录 */
    static void bill(String entity, String entry, Object... kv) {
        DynamicObject b = obj(entity, "billstatus", "C"), r = row(b, entry);
        for (int i = 0; i < kv.length; i += 2) {
            // Keys beginning with l or afterl, with e_, or drawbillid and isrenewal go on the
            // single entry row; all others go on the header.
            put(((String) kv[i]).matches("(after)?l.*|e_.*|drawbillid|isrenewal") ? r : b, kv[i], kv[i + 1]);
        }
    }

    /** 利率调整单，记入历史利率 */
    static void adj(DynamicObject loan, String no, String effect, Object... kv) {
        // Adds a rate history row naming the bill, then saves an audited adjust bill whose entry
        // points at the loan with lisadjust set.
        row(loan, "ratehistory_entry", "rh_rateadjno", no);
        bill("cfm_rateadjustbill", "entry", cat(new Object[]{"billno", no, "adjusteffectdate", effect, "ldrawbill", loan, "lisadjust", "1"}, kv));
    }

    /** 续期单 */
    static void ext(String entity, DynamicObject loan, String from, String to, Object... kv) {
        // The entry links the loan by primary key, is flagged as a renewal and covers the period
        // from..to.
        bill(entity, "loanbilllist", cat(new Object[]{"drawbillid", loan.getPkValue(), "isrenewal", "1",
                "e_prevrenewalexpiredate", from, "lrenewalexpiredate", to}, kv));
    }

    /** 更新并读出各行：序号:[确定日>]生效日=年利率 */
    static String upd(DynamicObject loan, LoanWBTypeEnum type) {
        updateRateAdjustList(loan, type);
        return loan.getDynamicObjectCollection("rateadjust_entry").stream().map(r -> {
            String c = f(r.getDate("ra_confirmdate")), e = f(r.getDate("ra_effectdate"));
            // The confirm date is shown only when it differs from the effect date, giving
            // "n:effect=rate" or "n:confirm>effect=rate".
            return r.get("seq") + ":" + (c.equals(e) ? "" : c + ">") + e + "=" + s(r.getBigDecimal("ra_yearrate"));
        }).collect(Collectors.joining(" "));
    }

    static String s(BigDecimal v) {
        // Strips scale noise so 3.50 prints "3.5" and 150.0 prints "150.0" stays as text, while
        // toPlainString keeps 100 from becoming 1E+2.
        return v.stripTrailingZeros().toPlainString();
    }

    static String points(AbstractFormDataModel model) {
        return buildEntryFields(model, getDateRange(model)).stream().map(m -> m.get("pluspoint_er")).collect(Collectors.toList()).toString();
    }
}
