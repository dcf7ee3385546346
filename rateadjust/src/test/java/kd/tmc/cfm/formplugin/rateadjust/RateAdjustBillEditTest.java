/*
 * Drives the rate-adjust bill form plugin through a bill view opened from a contract, checking
 * header and row values, contract and reference-rate lookups, row locking, links and operation
 * options. setUp saves a float contract a and an agreed-rate contract b with loan bills in several
 * states and pre-existing adjust bills, over a fresh in-memory store. open asks the helper which
 * form a contract would show and opens that form with the plugin, so each test starts from a
 * filled bill. Expected values come from the contract and loan objects through the HEAD and ROW
 * field maps.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;

/**
 * 利率调整单表单插件：挂在单据视图上，由用户改值、点击和操作驱动
 */
class RateAdjustBillEditTest {
    // 表头字段:合同字段（同名省略）
    private static final String HEAD = "productfactory org creditortype interestrate afterinterestrate:interestrate"
            + " refrate:referencerate afterrefrate:referencerate rateadjustkey:rateadjustcycletype"
            + " rateadjustval:rateadjustcycle afterrateadjustkey:rateadjustcycletype afterrateadjustval:rateadjustcycle"
            + " ratesign ratefloatpoint afterratesign:ratesign afterratefloatpoint:ratefloatpoint currency amount"
            + " drawamount notrepayamount";
    // 分录字段:放款单字段
    private static final String ROW = "ldrawamount:drawamount lnotrepayamount:notrepayamount lloanrate:loanrate"
            + " afterlloanrate:loanrate lratesign:ratesign afterlratesign:ratesign lratefloatpoint:ratefloatpoint"
            + " afterlratefloatpoint:ratefloatpoint";
    /**
     * a and b are the contracts; lb1, lb2 and lb4 are the audited loan bills expected as rows.
     */
    private DynamicObject pf, cur, rate, a, b, lb1, lb2, lb4;

    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    // 执行中、已审核、cfm 银行贷款、浮动利率的合同，kv 覆盖
    private DynamicObject contract(Object... kv) {
        // An executing, audited, bank-loan float contract; pairs in kv come later in the array, so
        // save applies them last and they override these.
        Object[] base = {"contractstatus", "C", "status", "C", "billstatus", "C", "loantype", "loan",
                "datasource", "cfm", "creditortype", "bank", "interesttype", "float", "interestrate",
                new BigDecimal("4.35"), "productfactory", pf, "org", save("bos_org"), "creditorg", save("bos_org"),
                "referencerate", rate, "rateadjustcycletype", "M", "rateadjustcycle", 3, "ratesign", "add",
                "ratefloatpoint", new BigDecimal("0.5"), "currency", cur, "amount", new BigDecimal("1000"),
                "drawamount", new BigDecimal("800"), "notrepayamount", new BigDecimal("600")};
        return save("cfm_loancontractbill", Stream.concat(Arrays.stream(base), Arrays.stream(kv)).toArray());
    }

    private static DynamicObject loan(DynamicObject c, String status, String type, String loanRate) {
        // Loan bills are tied to their contract only through sourcebillid.
        return save("cfm_loanbill", "sourcebillid", c.getPkValue(), "billstatus", status, "interesttype", type,
                "loanrate", new BigDecimal(loanRate), "ratesign", "add", "ratefloatpoint", new BigDecimal("0.5"),
                "drawamount", new BigDecimal("500"), "notrepayamount", new BigDecimal("400"));
    }

    @BeforeEach
    void setUp() {
        InMemoryDatabase.clear();
        pf = save("cfm_productfactory");
        cur = save("bd_currency");
        rate = save("tbd_referrate", "number", "LPR1Y", "currency", cur);
        a = contract();
        b = contract("interesttype", "agree", "interestrate", BigDecimal.TEN, "ratesign", "subtract", "amount", BigDecimal.ONE);
        // lb1 and lb2 (agreed rate 0) are audited loans of a; the third loan of a is unaudited and
        // must never appear as a row.
        lb1 = loan(a, "C", "float", "4.35");
        lb2 = loan(a, "C", "agree", "0");
        loan(a, "A", "float", "4.1");
        lb4 = loan(b, "C", "agree", "5");
        // The unaudited adjust bill on b is what keeps b out of the contract lookup; the audited
        // bond adjust bill on a does not.
        save("cfm_rateadjustbill", "billstatus", "A", "loancontractbill", b);
        save("cfm_rateadjustbill_bond", "billstatus", "C", "loancontractbill", a);
    }

    // 在合同单上点"利率调整"：showRateAdjustForm 给出的参数打开利率调整单
    private static BillView open(String contractForm, DynamicObject c) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(contractForm);
        BillView cv = new BillView(p);
        // The helper shows the rate-adjust form on the contract view; its parameters are then
        // opened as a new view with the plugin attached.
        CfmRateAdjustHelper.showRateAdjustForm(null, (Long) c.getPkValue(), cv);
        BillView v = new BillView(cv.getShownForm(), new RateAdjustBillEdit());
        v.open();
        return v;
    }

    private static void assertHead(IDataModel m, DynamicObject c) {
        for (String f : HEAD.split(" ")) {
            // Appending ":" + f maps a lone name to itself, and for "a:b" p[1] is still b.
            String[] p = (f + ":" + f).split(":");
            assertEquals(c.get(p[1]), m.getValue(p[0]), p[0]);
        }
    }

    private static void assertRows(IDataModel m, DynamicObject... lbs) {
        assertEquals(lbs.length, m.getEntryRowCount("entry"));
        for (int i = 0; i < lbs.length; i++) {
            DynamicObject r = m.getEntryRowEntity("entry", i);
            assertSame(lbs[i], r.get("ldrawbill"));
            assertTrue(r.getBoolean("lisadjust"));
            for (String f : ROW.split(" ")) {
                String[] p = f.split(":");
                // Compared as text so a match does not depend on the value's Java type or object
                // identity.
                assertEquals(String.valueOf(lbs[i].get(p[1])), String.valueOf(r.get(p[0])), p[0]);
            }
        }
    }

    /** 从合同打开：表头取合同，分录为已审核的放款单；债券表单无债权组织，只取浮动或正协定利率 */
    @Test
    void openFromContract() {
        IDataModel m = open("cfm_loancontractbill", a).getModel();
        assertHead(m, a);
        assertSame(a.get("creditorg"), m.getValue("creditorg"));
        // The contract form lists both audited loans, including the zero agreed rate; the bond
        // form sets no creditor org and drops lb2.
        assertRows(m, lb1, lb2);
        m = open("cfm_loancontract_bo", a).getModel();
        assertHead(m, a);
        assertNull(m.getValue("creditorg"));
        assertRows(m, lb1);
        assertRows(open("cfm_loancontract_bo", b).getModel(), lb4);
    }

    /** 换合同、改调整对象：表头和分录重新取数 */
    @Test
    void changeContractOrAdjustEle() {
        IDataModel m = open("cfm_loancontractbill", a).getModel();
        // Changing the contract reloads both header and rows from b.
        m.setValue("loancontractbill", b.getPkValue());
        assertHead(m, b);
        assertRows(m, lb4);
        m.setValue("afterinterestrate", BigDecimal.ONE);
        m.setValue("afterlloanrate", BigDecimal.ONE, 0);
        // Changing the adjust target reloads again, discarding the rate edits made just before.
        m.setValue("adjustele", "adjustloan");
        assertHead(m, b);
        assertRows(m, lb4);
    }

    private static List<DynamicObject> f7(String contractForm, DynamicObject c) {
        BasedataEdit e = open(contractForm, c).getControl("loancontractbill");
        // Applies the filter the contract lookup would use to the in-memory store, giving the
        // contracts a user could pick.
        return InMemoryDatabase.load("cfm_loancontractbill", new QFilter[]{e.clickF7().getListFilterParameter().getFilter()});
    }

    /** 合同 F7 每个条件各挡一份合同（b 有未审核调整单）；调整后基准利率按币别 */
    @Test
    void f7Filters() {
        DynamicObject agree = contract("interesttype", "agree");
        DynamicObject ec = contract("loantype", "ec");
        DynamicObject sc = contract("creditortype", "settlecenter");
        DynamicObject bond = contract("datasource", "bond", "loantype", "bond", "interesttype", "fixed");
        DynamicObject inv = contract("datasource", "invest", "loantype", "ec");
        // These five contracts fail one condition each: status D, unaudited, invest source on a
        // loan, fixed rate, agreed rate of zero.
        contract("contractstatus", "D");
        contract("status", "A");
        contract("datasource", "invest");
        contract("interesttype", "fixed");
        contract("interesttype", "agree", "interestrate", BigDecimal.ZERO);
        // Each contract form sees a different contract kind; b is missing from the first list
        // because of its unaudited adjust bill.
        assertEquals(asList(a, agree), f7("cfm_loancontractbill", a));
        assertEquals(asList(ec), f7("cfm_loancontract_ic_l", a));
        assertEquals(asList(inv), f7("cim_invest_contract", a));
        assertEquals(asList(sc), f7("ifm_loancontractbill", a));
        assertEquals(asList(bond), f7("cfm_loancontract_bo", a));
        save("tbd_referrate", "currency", save("bd_currency"));
        List<QFilter> fs = open("cfm_loancontractbill", a).<BasedataEdit>getControl("afterrefrate")
                .clickF7().getListFilterParameter().getQFilters();
        // The new reference rate in another currency is filtered out, leaving only the contract
        // currency's rate.
        assertEquals(asList(rate), InMemoryDatabase.load("tbd_referrate", fs.toArray(new QFilter[0])));
    }

    /** 调整合同：表头调整后值带到每一行；调整放款时不带 */
    @Test
    void contractLevelCopiesToRows() {
        IDataModel m = open("cfm_loancontractbill", a).getModel();
        // In contract mode header after-values are copied onto every row.
        m.setValue("adjustele", "adjustcontract");
        BigDecimal r = new BigDecimal("6");
        m.setValue("afterinterestrate", r);
        m.setValue("afterratesign", "subtract");
        m.setValue("afterratefloatpoint", r);
        for (int i = 0; i < 2; i++) {
            DynamicObject row = m.getEntryRowEntity("entry", i);
            assertEquals(r, row.get("afterlloanrate"));
            assertEquals("subtract", row.get("afterlratesign"));
            assertEquals(r, row.get("afterlratefloatpoint"));
        }
        m.setValue("adjustele", "adjustloan");
        m.setValue("afterinterestrate", r);
        // In loan mode header edits leave the rows as loaded.
        assertRows(m, lb1, lb2);
    }

    /** 调整放款：取消勾选恢复该行调整后值并锁定，勾选后解锁；调整合同时不管 */
    @Test
    void loanLevelTick() {
        BillView v = open("cfm_loancontractbill", a);
        IDataModel m = v.getModel();
        m.setValue("adjustele", "adjustloan");
        String[] fs = {"lloanrate", "lratesign", "lratefloatpoint"};
        for (String f : fs) {
            m.setValue("after" + f, BigDecimal.TEN, 0);
        }
        // Unticking row 0 resets its after-values to the before-values and locks them; row 1 stays
        // editable.
        m.setValue("lisadjust", false, 0);
        DynamicObject r = m.getEntryRowEntity("entry", 0);
        for (String f : fs) {
            assertEquals(r.get(f), r.get("after" + f), f);
            assertFalse(v.isEnable("after" + f, 0), f);
            assertTrue(v.isEnable("after" + f, 1), f);
        }
        m.setValue("lisadjust", true, 0);
        for (String f : fs) {
            assertTrue(v.isEnable("after" + f, 0), f);
        }
        m.setValue("adjustele", "adjustcontract");
        m.setValue("afterlloanrate", BigDecimal.TEN, 1);
        // In contract mode unticking neither resets nor locks the row.
        m.setValue("lisadjust", false, 1);
        assertEquals(BigDecimal.TEN, m.getEntryRowEntity("entry", 1).get("afterlloanrate"));
        assertTrue(v.isEnable("afterlloanrate", 1));
    }

    /** 放款单链接：打开对应表单的放款单；行上无放款单时提示 */
    @Test
    void loanBillLink() {
        BillView v = open("cfm_loancontractbill", a);
        v.getModel().setValue("ldrawbill", null, 1);
        EntryGrid g = v.getControl("entry");
        // The rate column opens nothing; only the loan-bill column links.
        g.clickHyperLink("lloanrate", 0);
        g.clickHyperLink("ldrawbill", 1);
        assertNull(v.getShownForm());
        // A row without a loan bill shows this tip and opens no form.
        assertEquals("您所查询的数据不存在，请检查后再进行操作", v.getTipNotification());
        g.clickHyperLink("ldrawbill", 0);
        BillShowParameter p = (BillShowParameter) v.getShownForm();
        // A normal contract's loan opens as cfm_loanbill_b_l in a main new tab; a bond contract's
        // opens as cfm_loanbill_bond.
        assertEquals(asList("cfm_loanbill_b_l", lb1.getPkValue(), ShowType.MainNewTabPage),
                asList(p.getFormId(), p.getPkId(), p.getOpenStyle().getShowType()));
        v = open("cfm_loancontract_bo", b);
        v.<EntryGrid>getControl("entry").clickHyperLink("ldrawbill", 0);
        p = (BillShowParameter) v.getShownForm();
        assertEquals(asList("cfm_loanbill_bond", lb4.getPkValue()), asList(p.getFormId(), p.getPkId()));
    }

    /** 反审核把表单标识放进操作参数，其他操作不放 */
    @Test
    void unauditCarriesFormId() {
        BillView v = open("ifm_loancontractbill", a);
        // Unaudit passes the adjust bill form id, here ifm_rateadjustbill for an ifm contract, in
        // the operation option; audit leaves it unset.
        assertEquals("ifm_rateadjustbill", v.invokeOperation("unaudit").getOption().getVariableValue("RATEADJUSTBILL_FORMID"));
        assertNull(v.invokeOperation("audit").getOption().getVariableValue("RATEADJUSTBILL_FORMID"));
    }
}
