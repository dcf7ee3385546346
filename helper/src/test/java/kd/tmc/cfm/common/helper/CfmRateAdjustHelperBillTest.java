/*
 * Exercises the static methods of CfmRateAdjustHelper against InMemoryDatabase: opening and
 * generating rate adjustment bills, form id mappings, whether a drawdown may be re-rated, filling
 * the reset condition entry, and counting bond bills. Before each test the store is emptied, the
 * current user is set to 42 and a fresh reference rate is saved, so no test sees another's rows.
 * Small helpers build DynamicObjects from alternating field/value pairs. draw links a saved bill
 * to its contract and sets its status. The expected values rely on later set calls on a saved
 * object being visible to the helper's queries.
 */
package kd.tmc.cfm.common.helper;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static kd.tmc.cfm.common.helper.CfmRateAdjustHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import kd.bos.bill.*;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.*;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.resource.CfmBizResource;
import kd.tmc.fbp.common.util.DateUtils;
import org.junit.jupiter.api.*;

/**
 * CfmRateAdjustHelper：利率调整单的打开、生成与表单对应，借款单能否调整利率，重置条件分录
 */
class CfmRateAdjustHelperBillTest {

    private static final String LB = "cfm_loanbill", BB = "cfm_loanbill_bond", CB = "cfm_loancontractbill",
            BO = "cfm_loancontract_bo", CE = "condition_entry_er", RA = "rateadjust_entry";
    private static final BigDecimal ONE = BigDecimal.ONE, FIVE = BigDecimal.valueOf(5), TWENTY = BigDecimal.valueOf(20);
    /**
     * A reference rate saved anew for each test. It is passed as referencerate in the page return
     * and expected back on generated bills.
     */
    private DynamicObject ref;

    @BeforeEach
    void setUp() {
        InMemoryDatabase.clear();
        // The value 42 is checked later as the creator of generated bills.
        RequestContext.get().setCurrUserId(42L);
        ref = saved("tbd_referrate");
    }

    /**
     * The pairs alternate name and value. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key, and a non-String key throws ClassCastException.
     */
    private static DynamicObject set(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static DynamicObject bill(String entity, Object... kv) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), kv);
    }

    private static DynamicObject saved(String entity, Object... kv) {
        DynamicObject o = bill(entity, kv);
        InMemoryDatabase.save(new DynamicObject[]{o});
        return o;
    }

    private static DynamicObject draw(String entity, DynamicObject contract, String status, Object... kv) {
        // sourcebillid and billstatus are set after saving. The helper's queries must still find
        // them, because generation filters drawdowns by contract and status.
        return set(saved(entity, kv), "sourcebillid", contract.getPkValue(), "billstatus", status);
    }

    private static Date d(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    private static List<Object> col(DynamicObject o, String entry, String field) {
        return o.getDynamicObjectCollection(entry).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    private static List<Object> vals(DynamicObject o, String fields) {
        return Arrays.stream(fields.split(" ")).map(o::get).collect(Collectors.toList());
    }

    /** 页面返回：利率5、减、浮动点20 */
    private List<DynamicObject> create(String form, String src, String source, DynamicObject... contracts) {
        Map<String, Object> ret = new HashMap<>();
        // For example, two contracts with ids 101 and 102 are sent as the string "[101, 102]".
        ret.put("contractbill", Arrays.toString(Arrays.stream(contracts).map(DynamicObject::getPkValue).toArray()));
        ret.put("interestrate", FIVE);
        ret.put("ratesign", "subtract");
        ret.put("ratefloatpoint", TWENTY);
        ret.put("referencerate", ref);
        // The tests expect this string to become adjusteffectdate, 2024-03-01, on each bill.
        ret.put("intdate", "2024-03-01");
        Map<String, String> p = new HashMap<>();
        p.put("formId", form);
        p.put("dataSrc", src);
        p.put("dataSource", source);
        return createRateAdjustBill(ret, p);
    }

    @Test
    void showRateAdjustFormTest() {
        FormShowParameter fp = new FormShowParameter();
        fp.setFormId(BO);
        BillView contract = new BillView(fp);
        // A null bill id with a contract id opens a new bond adjustment bill. The contract id 7
        // goes in the custom parameter and biztype is "bond".
        showRateAdjustForm(null, 7L, contract);
        BillShowParameter p = (BillShowParameter) contract.getShownForm();
        assertEquals(asList("cfm_rateadjustbill_bond", null, 7L, "bond", ShowType.MainNewTabPage,
                BillOperationStatus.EDIT, OperationStatus.EDIT), asList(p.getFormId(), p.getPkId(),
                p.getCustomParam("RATEADJUSTBILLEDIT_CONTRACTID"), p.getCustomParam("biztype"),
                p.getOpenStyle().getShowType(), p.getBillStatus(), p.getStatus()));
        ListView list = new ListView("cim_invest_contract");
        // With bill id 99 the existing bill is opened, no contract id is passed, and the
        // investment list gives biztype "entrust,ec".
        showRateAdjustForm(99L, 7L, list);
        p = (BillShowParameter) list.getShownForm();
        assertEquals(asList("cim_rateadjustbill", 99L, null, "entrust,ec"), asList(p.getFormId(), p.getPkId(),
                p.getCustomParam("RATEADJUSTBILLEDIT_CONTRACTID"), p.getCustomParam("biztype")));
    }

    @Test
    void createRateAdjustBillPerContractTest() {
        DynamicObject agree = saved(CB, "interesttype", "agree", "referencerate", ref, "amount", ONE);
        DynamicObject flt = saved(CB, "interesttype", "float");
        DynamicObject l1 = draw(LB, agree, "C", "loanrate", ONE);
        draw(LB, agree, "A");
        DynamicObject l2 = draw(LB, flt, "C");
        // One bill comes back per contract, in the order given. The draft drawdown (status A) is
        // left out, and only audited ones (C) are copied into entry rows.
        List<DynamicObject> bills = create(CB, "contract", "cfm", agree, flt);
        DynamicObject a = bills.get(0), f = bills.get(1);
        assertTrue(a.getDataEntityState().getFromDatabase());
        // For an agree contract, the new rate 5 goes into afterinterestrate and afterrefrate stays
        // null. The float case below is the reverse: the reference rate is set and the rate is
        // null.
        assertEquals(asList("A", d("2024-03-01"), 42L, "cfm", "adjustcontract", FIVE, null, ref, ONE), vals(a,
                "billstatus adjusteffectdate creator datasource adjustele afterinterestrate afterrefrate refrate amount"));
        // 已审核的借款单
        assertEquals(singletonList(l1), col(a, "entry", "ldrawbill"));
        assertEquals(asList(ONE, FIVE, "subtract", TWENTY), vals(a.getDynamicObjectCollection("entry").get(0),
                "lloanrate afterlloanrate afterlratesign afterlratefloatpoint"));
        // 浮动利率合同
        assertEquals(singletonList(l2), col(f, "entry", "ldrawbill"));
        assertEquals(asList(null, ref, "subtract", TWENTY),
                vals(f, "afterinterestrate afterrefrate afterratesign afterratefloatpoint"));
        // 没有合同；没有提款单
        assertNull(createRateAdjustBill(new HashMap<>(), new HashMap<>()));
        assertEquals("此合同单下没有符合条件的提款单，请重新选择。", assertThrows(KDBizException.class,
                () -> create(CB, "contract", "cfm", saved(CB))).getMessage());
    }

    @Test
    void createRateAdjustBillForBondsTest() {
        DynamicObject bond = saved(BO, "bondtype", "floatratebond");
        // Of the four bond bills, only the float one and the agree one with a loanrate are
        // expected in the entry. The fixed one and the agree one without a rate are dropped.
        DynamicObject fl = draw(BB, bond, "C", "interesttype", "float");
        draw(BB, bond, "C", "interesttype", "fixed");
        draw(BB, bond, "C", "interesttype", "agree");
        DynamicObject ag = draw(BB, bond, "C", "interesttype", "agree", "loanrate", ONE);
        DynamicObject f = create("cfm_rateadjustbill_bond", "rateAdjust", "bond", bond).get(0);
        assertEquals("cfm_rateadjustbill_bond", f.getDataEntityType().getName());
        assertEquals(asList("adjustloan", ref, null), vals(f, "adjustele afterrefrate afterinterestrate"));
        assertEquals(asList(fl, ag), col(f, "entry", "ldrawbill"));
        // 其他债券；无债券发行单
        set(bond, "bondtype", "fixedratebond");
        // A plan that is not floatratebond gets the fixed rate 5 and no reference rate.
        assertEquals(asList(null, FIVE), vals(create(BO, "contract", "bond", bond).get(0), "afterrefrate afterinterestrate"));
        assertEquals("此债券发行计划下没有符合条件的债券发行单，请重新选择。", assertThrows(KDBizException.class,
                () -> create(BO, "contract", "bond", saved(BO, "loantype", "bond"))).getMessage());
    }

    @Test
    void formIdMappingsTest() {
        // 合同、借款单、调整单、业务类型；首行默认
        String[] rows = {"cfm_loancontractbill cfm_loanbill_b_l cfm_rateadjustbill loan,sl",
            "cfm_loancontract_ic_l cfm_loanbill_e_l cfm_rateadjustbill_e_l entrust,ec",
            "cim_invest_contract cim_invest_loanbill cim_rateadjustbill entrust,ec",
            "ifm_loancontractbill ifm_loanbill ifm_rateadjustbill loan,sl",
            "cfm_loancontract_bo cfm_loanbill_bond cfm_rateadjustbill_bond bond"};
        for (String row : rows) {
            String[] f = row.split(" ");
            // Each row is checked four ways: contract to bill, loan bill to bill, bill back to
            // loan bill, and contract to its business types.
            assertEquals(f[2], getFormEntity(new ListView(f[0])), row);
            assertEquals(f[2], getFormEntityFromLoanBill(new ListView(f[1])), row);
            assertEquals(f[1], getFormEntityFromRateAdjustBill(new ListView(f[2])), row);
            assertEquals(asList(f[3].split(",")), getBizTypes(new ListView(f[0])), row);
        }
    }

    /** 浮动、手工调整的借款单 */
    private static DynamicObject loan(Object... kv) {
        // The bill is saved with float and hand first, so kv overrides apply on top of a bill that
        // already passes.
        return set(saved(LB, "interesttype", "float", "rateadjuststyle", "hand"), kv);
    }

    /** 带一张下游单据时的提示；name 为 null 时无 */
    private static void used(String target, String status, String src, String name) {
        DynamicObject o = loan();
        draw(target, o, status, "datasource", src);
        // Exactly one message naming the downstream bill is expected, or none when name is null.
        assertEquals(name == null ? emptyList() : singletonList("该利率重置记录已被" + name + "使用，不能进行利率重置操作"),
                validCanRateAdjustOp(o));
    }

    @Test
    void canRateAdjustOpTest() {
        assertTrue(isCanRateAdjustOp(loan()));
        // The same fields on an unsaved bill give false, so a saved record is required.
        assertFalse(isCanRateAdjustOp(bill(LB, "interesttype", "float", "rateadjuststyle", "hand")));
        assertFalse(isCanRateAdjustOp(loan("rateadjuststyle", "cycle")));
        CfmBizResource res = new CfmBizResource();
        // The four invalid drawdowns are flattened into one list, which must hold these four texts
        // in this order.
        assertEquals(asList(res.getCreditorAdjustVolidError(), res.getAdjustOpVolidError(), res.getAdjustVolidError(),
                res.getBondAdjustVolidError()), asList(
                validCanRateAdjustOp(loan("creditortype", "settlecenter", "drawtype", "closeout")),
                validCanRateAdjustOp(loan("drawtype", "closeout")), validCanRateAdjustOp(loan("interesttype", "fixed")),
                validCanRateAdjustOp(loan("loantype", "bond", "rateadjuststyle", "cycle"))).stream()
                .flatMap(List::stream).collect(Collectors.toList()));
        // 下游单据：暂存的不阻止
        used("cfm_interestbill", "A", "cfm", null);
        used("cfm_interestbill", "C", "cfm", "利息单");
        // An investment-sourced interest bill is named 收息单 rather than 利息单.
        used("cfm_interestbill", "B", "invest", "收息单");
        used("cfm_preinterestbill", "A", "cfm", null);
        used("cfm_preinterestbill", "B", "cfm", "利息预提单");
    }

    @Test
    void resetConditionEntryTest() {
        Date d1 = d("2024-01-05"), d2 = d("2024-01-10"), d3 = d("2024-04-10");
        DynamicObject o = bill(LB, "interesttype", "agree", "bizdate", d1, "startintdate", d2);
        o.getDynamicObjectCollection(CE).addNew();
        o.getDynamicObjectCollection(RA).addNew().set("ra_effectdate", d2);
        o.getDynamicObjectCollection(RA).addNew().set("ra_effectdate", d3);
        // The blank condition row is replaced, not appended to. Each adjustment row becomes one
        // condition row with its effective date, and seq is renumbered from 1.
        autoFillResetConditionEntry(o);
        assertEquals(asList(d2, d3), col(o, CE, "effectdate_er"));
        assertEquals(asList(1, 2), col(o, CE, "seq"));
        // 约定利率无调整分录：计息开始日与业务日期中较早者
        o.getDynamicObjectCollection(RA).clear();
        autoFillResetConditionEntry(o);
        // bizdate d1 (2024-01-05) is earlier than startintdate d2 (2024-01-10), so d1 wins. After
        // bizdate moves to d3 (2024-04-10), d2 wins instead.
        assertEquals(singletonList(d1), col(o, CE, "effectdate_er"));
        autoFillResetConditionEntry(set(o, "bizdate", d3));
        assertEquals(singletonList(d2), col(o, CE, "effectdate_er"));
        autoFillResetConditionEntry(set(o, "interesttype", "float"));
        // A float bill with no adjustment rows gets no condition rows at all.
        assertEquals(emptyList(), col(o, CE, "effectdate_er"));
        o.getDynamicObjectCollection(RA).addNew().set("ra_effectdate", d3);
        reInsertResetConditionEntry(o);
        assertEquals(singletonList(d3), col(o, CE, "effectdate_er"));
        // reInsertResetConditionEntry also saves the bill, unlike autoFillResetConditionEntry.
        assertTrue(InMemoryDatabase.all().contains(o));
    }

    @Test
    void loanBondBillNumTest() {
        DynamicObject con = saved(BO), other = saved(BO);
        Object[][] rows = {{con, "C", true}, {con, "C", true}, {con, "C", false}, {con, "B", true}, {other, "C", true}};
        for (Object[] r : rows) {
            saved(BB, "loancontractbill", r[0], "billstatus", r[1], "issetpluspoint", r[2]);
        }
        // Only rows 1 and 2 count: row 3 has no plus point, row 4 has status B, and row 5 belongs
        // to another plan.
        assertEquals(2, getLoanBondBillNum((Long) con.getPkValue()));
    }
}
