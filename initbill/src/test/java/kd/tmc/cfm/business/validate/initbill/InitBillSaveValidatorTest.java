/*
 * Checks the init-bill save validator by building a bill that passes every rule, applying one
 * change, saving it, reloading only the fields the validator's selector names and collecting its
 * messages. Each case compares the full message list, in order, with the resource texts it
 * expects, so an empty list means the bill passes. A fresh in-memory store per test holds one org
 * and a supplier "S" under it, which the baseline bill's fee counterparty refers to. Dates are day
 * offsets from 2024-01-01.
 */
package kd.tmc.cfm.business.validate.initbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 初始化单保存校验：单据存库后按平台的方式（getSelector、validate、读消息）校验，比对各规则的提示。
 */
class InitBillSaveValidatorTest {

    /**
     * Message texts for the cfm application, the same source the validator's expected prompts are
     * compared with.
     */
    static final AbstractBizResource R = new BizResourceFactory().getBizResource("cfm");
    static final Date D0 = DateUtils.stringToDate("2024-01-01", "yyyy-MM-dd");
    /**
     * Literal text expected when an extension rate is zero.
     */
    static final String ZERO = "展期利率不能为0";
    DynamicObject org;

    @BeforeEach
    void setUp() {
        InMemoryDatabase.clear();
        org = save(o("bos_org"));
        // Supplier "S" belongs to org, so the baseline fee row's counterparty text matches a
        // supplier of the bill's org.
        save(o("bd_supplier", "name", "S", "createorg", org));
    }

    static Date d(int n) {
        // d(n) is n days after D0, so the baseline term d(0)..d(365) runs from 2024-01-01 to
        // 2024-12-31.
        return DateUtils.getNextDay(D0, n);
    }

    static String f(int n) {
        return DateUtils.formatString(d(n), "yyyy-MM-dd");
    }

    static String fmt(String m, Object... a) {
        return String.format(m, a);
    }

    static String fee(String type, int row) {
        // Expected counterparty mismatch text for a fee section ("合同" or "提款") and a 1-based row.
        return type + "费用明细的第【" + row + "】行对方单位类型和对方单位值不匹配,请重新点击对方单位选择!";
    }

    static DynamicObject set(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static DynamicObject o(String entity, Object... kv) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), kv);
    }

    static DynamicObject save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    static DynamicObject add(DynamicObject o, String entry, Object... kv) {
        return set(o.getDynamicObjectCollection(entry).addNew(), kv);
    }

    static DynamicObject le(DynamicObject b) {
        // First loan entry, the one the baseline bill creates.
        return b.getDynamicObjectCollection("loanentry").get(0);
    }

    static DynamicObjectCollection rp(DynamicObject b) {
        return le(b).getDynamicObjectCollection("repaysubentry");
    }

    // 浮动利率
    static DynamicObject flt(DynamicObject b) {
        set(le(b), "loanrateadjuststyle", "hand");
        // The loan entry is also set to hand, so no entry-level cycle rule fires unless a test
        // changes it.
        return set(b, "interesttype", "float", "rateadjuststyle", "hand", "referencerate", o("tbd_referrate"));
    }

    // 等额本息（不校验还款计划）
    static DynamicObject debx(DynamicObject b) {
        return set(b, "repaymentway", "debx", "stageplan", o("cfm_stageplan"));
    }

    // 合同展期
    static DynamicObject ext(DynamicObject b, Object... kv) {
        set(b, "isextend", true, "renewaldate", d(300), "renewalexpiredate", d(400),
                "renewalinteresttype", "fixed", "renewalinterestrate", 4);
        return set(b, kv);
    }

    /** 合格单据改动后存库，取 getSelector 的字段读出，validate，读消息 */
    List<String> run(Consumer<DynamicObject> change) {
        // Baseline: one draw of 100 from d(10) to d(300), within the 1000 contract amount, repaid
        // as 60 at d(100) and 40 at d(200), so the plan sums to the drawn amount.
        DynamicObject b = o("cfm_initbill", "org", org, "datasource", "cfm", "startdate", d(0), "enddate", d(365),
                "bizdate", d(0), "interesttype", "fixed", "interestrate", 5, "repaymentway", "bqhblsbq", "amount", 1000);
        add(b, "feedetail", "feeoppunittype", "bd_supplier", "feeoppunittext", "S");
        DynamicObject l = add(b, "loanentry", "seq", 1, "loaddate", d(10), "expiredate", d(300), "drawamount", 100);
        add(l, "repaysubentry", "seq", 1, "exrepaymentdate", d(100), "exdrawamount", 60);
        add(l, "repaysubentry", "seq", 2, "exrepaymentdate", d(200), "exdrawamount", 40);
        change.accept(b);
        save(b);
        InitBillSaveValidator v = new InitBillSaveValidator();
        // Reloading with only getSelector's fields means a rule reading a field absent from the
        // selector would not see its saved value.
        String fields = String.join(",", v.getSelector());
        ExtendedDataEntity e = new ExtendedDataEntity(TmcDataServiceHelper.loadSingle(b.getPkValue(), "cfm_initbill", fields));
        v.validate(new ExtendedDataEntity[]{e});
        return v.getMessages(e);
    }

    void is(Consumer<DynamicObject> change, String... msgs) {
        assertEquals(Arrays.asList(msgs), run(change));
    }

    /** 保存校验：合格单据无提示，违规单据得到其提示 */
    @Test
    void saveShowsMessagesOfBrokenRules() {
        // The baseline bill yields no messages.
        is(b -> { });
        // An end date equal to the start date breaks the minimum end date rule.
        is(b -> set(b, "enddate", d(0)), R.getCbEnddateMin());
    }

    /** 已初始化与表头规则 */
    @Test
    void headRules() {
        // An already initialised bill reports only that, even with a null start date.
        is(b -> set(b, "initstatus", "B", "startdate", null), R.getInbSaveInited());
        is(b -> set(b, "startdate", null), R.getInbStartdateNotNull());
        is(b -> set(b, "enddate", null), R.getInbEnddateNotNull());
        is(b -> set(b, "bizdate", d(1)), R.getCbSigndateMin());
        is(b -> set(b, "islimitclause", true), R.getCbIslimitCheck());
        is(b -> set(b, "lendernature", "ingroup", "creditor", org.getPkValue()), R.getInbLoanorgSame());
        // An in-group creditor differing from the bill's org passes.
        is(b -> set(b, "lendernature", "ingroup", "creditor", 7L));
        is(b -> set(b, "isclientloan", true), R.getCbClientorgNotNull());
    }

    /** 浮动利率：表头与提款分录的调整方式 */
    @Test
    void floatingRateRules() {
        is(b -> set(flt(b), "rateadjuststyle", null, "referencerate", null),
                R.getRateAdjustStyleNotNull(), R.getReferenceRateNotNull());
        is(b -> set(flt(b), "rateadjuststyle", "cycle"),
                R.getRateadjustDateNotNull(), R.getRateAdjustCycleNotNull(), R.getRateAdjustCycleTypeNotNull());
        // A first adjust date equal to the end date d(365) is out of range.
        is(b -> set(flt(b), "rateadjuststyle", "cycle", "rateadjustdate", d(365), "rateadjustcycle", 1,
                "rateadjustcycletype", "M"), R.getRateadjustDateRange());
        is(b -> set(le(flt(b)), "loanrateadjuststyle", "cycle"), R.getRateadjustDateNotNull());
    }

    /** 合同展期；提款分录（周期式）的日期不顶替合同的起止日 */
    @Test
    void extensionRules() {
        // Extending without renewal dates or rate type reports four messages, including the
        // zero-rate one, since no rate is set.
        is(b -> set(b, "isextend", true), R.getInbRenewaldateNotNull(), R.getInbRenewalexpiredateNotNull(),
                R.getInitExtRateTypeNotNull(), ZERO);
        // The renewal date must lie within the contract term d(0)..d(365).
        is(b -> ext(b, "renewaldate", d(-1)), fmt(R.getEbBizDateOut(), f(0), f(365)));
        Consumer<DynamicObject> cycleLoan = b -> set(le(flt(b)), "loanrateadjuststyle", "cycle",
                "loanrateadjustdate", d(50), "loanrateadjusttype", "M", "loanrateadjustcycle", 1);
        // A cycle-style loan entry still bounds the renewal date by the contract dates: d(320)
        // passes and d(366) fails.
        is(cycleLoan.andThen(b -> ext(b, "renewaldate", d(320))));
        is(cycleLoan.andThen(b -> ext(b, "renewaldate", d(366))), fmt(R.getEbBizDateOut(), f(0), f(365)));
        // The renewal expiry d(330) comes before the contract end d(365).
        is(cycleLoan.andThen(b -> ext(b, "renewalexpiredate", d(330))), fmt(R.getEbExpiredateMin(), f(365)));
        is(b -> ext(b, "renewalinterestrate", 0), ZERO);
        // A zero rate is rejected for a fixed extension but allowed for a float one.
        is(b -> ext(b, "renewalinterestrate", 0, "renewalinteresttype", "float",
                "exreferencerate", o("tbd_referrate"), "exrateadjuststyle", "hand"));
    }

    /** 提款分录 */
    @Test
    void loanEntryRules() {
        is(b -> b.getDynamicObjectCollection("loanentry").clear(), R.getInbEndLoanNotNull());
        // Receive date d(9) is before the d(10) draw date of row 1.
        is(b -> set(le(b), "receivedate", d(9)), fmt(R.getInbReceivedateCheck(), 1));
        // An expiry equal to the draw date fails; debx keeps the repayment plan rules out of the
        // result.
        is(b -> set(le(debx(b)), "expiredate", d(10)), fmt(R.getInbExpiredateCheck(), 1));
        // A credit amount of 200 with a credit limit exceeds the draw of 100; without a limit, 50
        // raises a different message.
        is(b -> set(le(b), "creditamount", 200, "creditlimit", o("cfm_creditlimit")), fmt(R.getInbCreditamountCheck(), 1));
        is(b -> set(le(b), "creditamount", 50), fmt(R.getInbcreditamountCheck(), 1));
        is(b -> set(le(b), "repayamount", 200, "repaydate", d(20)), fmt(R.getInbRepayamountCheck(), 1));
        is(b -> set(le(b), "repayamount", 50), fmt(R.getInbRepayadateNotNull(), 1));
        // A repay date equal to the draw date d(10) is rejected.
        is(b -> set(le(b), "repayamount", 50, "repaydate", d(10)), fmt(R.getInbRepayadateCheck(), 1));
        is(b -> set(le(b), "payinterestamount", 5), fmt(R.getInbEndinstdateNotNull(), 1));
        is(b -> set(le(b), "payinterestamount", 5, "endinstdate", d(9)), fmt(R.getInbEndinstdateCheck(), 1));
        is(b -> set(le(ext(b)), "isloanextend", true), fmt(R.getInbLoanexpiredateNotnull(), 1));
        // A loan expiry equal to the entry's own expiry d(300) is rejected.
        is(b -> set(le(ext(b)), "isloanextend", true, "loanexpiredate", d(300)), fmt(R.getInbLoanexpiredateCheck(), 1));
        // The contract amount 50 is below the draw of 100.
        is(b -> set(b, "amount", 50), R.getLbDrawamountChecksum());
    }

    /** 预计还款计划；日期 1、3、2 时第三行不晚于上一行 */
    @Test
    void repayPlanRules() {
        is(b -> rp(b).clear(), fmt(R.getInbRepaysubentryNotnull(), 1));
        is(b -> rp(debx(b)).clear());
        is(b -> rp(b).get(0).set("exrepaymentdate", null), fmt(R.getInbExrepaymentdateNotnull(), 1, 1));
        // Repay dates must fall within the entry's d(10)..d(300).
        is(b -> rp(b).get(1).set("exrepaymentdate", d(301)), fmt(R.getInbExrepaymentdateCheck(), 1, 2, f(10), f(300)));
        // A third row at d(150) after the d(200) row, with zero amount, raises two messages for
        // loan row 1, plan row 3.
        is(b -> add(le(b), "repaysubentry", "seq", 3, "exrepaymentdate", d(150), "exdrawamount", 0),
                fmt(R.getInbExdrawamountNotnull(), 1, 3), fmt(R.getInbExrepaymentdateMax(), 1, 3, f(200)));
        // 60+30=90 no longer matches the draw of 100.
        is(b -> rp(b).get(1).set("exdrawamount", 30), fmt(R.getInbExdrawamountCheck(), 1));
    }

    /** 费用明细的对方单位：供应商、客户须属本组织，"其他"不校验 */
    @Test
    void feeCounterpartyRules() {
        // Supplier "T" belongs to another org, so the contract fee row 1 no longer matches.
        is(b -> set(b.getDynamicObjectCollection("feedetail").get(0), "feeoppunittext",
                save(o("bd_supplier", "name", "T", "createorg", save(o("bos_org")))).getString("name")), fee("合同", 1));
        is(b -> {
            // Type "other" is not checked, so only row 2, a customer "X" that does not exist, is
            // reported.
            add(le(b), "loan_feedetail", "lfeeoppunittype", "fbd_other", "lfeeoppunittext", "X");
            add(le(b), "loan_feedetail", "lfeeoppunittype", "bd_customer", "lfeeoppunittext", "X");
        }, fee("提款", 2));
    }
}
