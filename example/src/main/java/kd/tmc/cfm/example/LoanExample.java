/*
 * Builds a small set of saved data (two organizations, a currency, a reference rate with daily
 * quotes, a product factory, a floating-rate loan contract with two approved drawdown bills, and
 * an unsaved init bill) and then drives three project components on it, printing each result.
 * InitBillSaveValidator checks the init bill. CfmRateAdjustHelper opens the rate-adjust form from
 * the contract, with RateAdjustBillEdit attached. updateRateAdjustList rebuilds the rate entries
 * of the last drawdown bill. The save, row and set helpers take alternating field-name/value
 * varargs, so every object is built the same way.
 */
package kd.tmc.cfm.example;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.business.validate.initbill.InitBillSaveValidator;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.formplugin.rateadjust.RateAdjustBillEdit;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 示例：代替平台保存一小套数据，再像平台那样调用本项目的三个插件
 */
public class LoanExample {

    public static void main(String[] args) {
        // 基础资料：组织、币别、参考利率（每日行情，2月20日起下调）、生产要素
        DynamicObject org = save("bos_org", "name", "华东公司");
        // The lender is saved as another bos_org record and is linked to the contract as its
        // creditorg.
        DynamicObject bank = save("bos_org", "name", "招商银行");
        DynamicObject currency = save("bd_currency", "number", "CNY");
        // The reference rate is created unsaved so its daily quote rows can all be added before
        // the single save after the loop.
        DynamicObject lpr = BusinessDataServiceHelper.newDynamicObject("tbd_referrate");
        lpr.set("number", "LPR1Y");
        Calendar day = Calendar.getInstance();
        day.setTime(date("2024-01-01"));
        // One quote is added per calendar day from 2024-01-01 up to but not including 2024-07-01:
        // 2024-02-19 gets 3.45, and 2024-02-20 and later get 3.35.
        while (day.getTime().before(date("2024-07-01"))) {
            DynamicObject quote = lpr.getDynamicObjectCollection("entryentity").addNew();
            quote.set("date", day.getTime());
            quote.set("rate", new BigDecimal(day.getTime().before(date("2024-02-20")) ? "3.45" : "3.35"));
            day.add(Calendar.DATE, 1);
        }
        SaveServiceHelper.save(new DynamicObject[]{lpr});
        DynamicObject factory = save("cfm_productfactory", "rateresetdays", 0);

        // 浮动利率借款合同与其下两张已审核的提款单
        DynamicObject contract = save("cfm_loancontractbill", "billno", "HT-2024-001", "org", org, "creditorg", bank,
                "creditortype", "bank", "currency", currency, "productfactory", factory, "referencerate", lpr,
                "interesttype", "float", "ratesign", "add", "ratefloatpoint", new BigDecimal("50"),
                "rateadjustcycletype", "M", "rateadjustcycle", 3, "amount", new BigDecimal("10000000"),
                "drawamount", new BigDecimal("8000000"), "notrepayamount", new BigDecimal("8000000"),
                "contractstatus", "C", "billstatus", "C", "datasource", "cfm", "loantype", "loan");
        // After the loop this holds only the second bill saved, TK-3000000, which step 3 works on.
        DynamicObject loanBill = null;
        // The two drawdowns, 5,000,000 + 3,000,000, add up to the contract's drawamount and
        // notrepayamount of 8,000,000.
        for (String amount : new String[]{"5000000", "3000000"}) {
            loanBill = save("cfm_loanbill", "billno", "TK-" + amount, "sourcebillid", contract.getPkValue(),
                    "loancontractbill", contract, "billstatus", "C", "interesttype", "float", "loantype", "loan",
                    "rateadjuststyle", "deadline", "referencerate", lpr, "ratesign", "add",
                    "ratefloatpoint", new BigDecimal("50"), "loanrate", new BigDecimal("3.95"),
                    "drawamount", new BigDecimal(amount), "notrepayamount", new BigDecimal(amount),
                    "bizdate", date("2024-01-15"), "startintdate", date("2024-01-15"),
                    "expiredate", date("2025-01-15"), "productfactory", factory);
        }

        // 1. 保存初始化单：第2行预计还款日期早于第1行（故意的错误）
        DynamicObject initBill = save("cfm_initbill", "billno", "CSH-001", "org", org, "datasource", "cfm",
                "loantype", "loan", "lendernature", "outgroup", "interesttype", "fixed",
                "interestrate", new BigDecimal("4.2"), "repaymentway", "bqhblsbq",
                "bizdate", date("2024-01-10"), "startdate", date("2024-01-15"), "enddate", date("2025-01-15"),
                "amount", new BigDecimal("1000000"), "initstatus", "A");
        DynamicObject loanEntry = row(initBill.getDynamicObjectCollection("loanentry"), 1,
                "loaddate", date("2024-01-15"), "expiredate", date("2025-01-15"),
                "drawamount", new BigDecimal("1000000"));
        row(loanEntry.getDynamicObjectCollection("repaysubentry"), 1,
                "exrepaymentdate", date("2024-09-15"), "exdrawamount", new BigDecimal("600000"));
        // The two planned repayments, 600,000 + 400,000, add up to the 1,000,000 drawn on this
        // loan row.
        row(loanEntry.getDynamicObjectCollection("repaysubentry"), 2,
                "exrepaymentdate", date("2024-06-15"), "exdrawamount", new BigDecimal("400000"));
        InitBillSaveValidator validator = new InitBillSaveValidator();
        ExtendedDataEntity dataEntity = new ExtendedDataEntity(initBill);
        // The count is of the fields the validator's getSelector reports, printed before
        // validation runs.
        System.out.println("1. 初始化单保存校验 " + validator.getSelector().size() + " 个字段，提示：");
        validator.validate(new ExtendedDataEntity[]{dataEntity});
        // Messages are read back with the same ExtendedDataEntity instance that was passed to
        // validate, so this must come after that call.
        validator.getMessages(dataEntity).forEach(message -> System.out.println("   " + message));

        // 2. 从合同打开利率调整单，再把调整后浮动点改为 80BP
        FormShowParameter contractForm = new FormShowParameter();
        contractForm.setFormId("cfm_loancontractbill");
        BillView contractView = new BillView(contractForm);
        // The next line builds the rate-adjust view from contractView.getShownForm(), so it relies
        // on this call having run first.
        CfmRateAdjustHelper.showRateAdjustForm(null, (Long) contract.getPkValue(), contractView);
        BillView rateAdjustView = new BillView(contractView.getShownForm(), new RateAdjustBillEdit());
        // open() runs before any field is read, so the values printed below are whatever the form
        // and its plugin loaded on opening.
        rateAdjustView.open();
        IDataModel model = rateAdjustView.getModel();
        System.out.println("2. 利率调整单 " + rateAdjustView.getFormId() + "：合同 "
                + ((DynamicObject) model.getValue("loancontractbill")).getString("billno")
                + "，参考利率 " + ((DynamicObject) model.getValue("refrate")).getString("number")
                + " " + model.getValue("ratesign") + " " + model.getValue("ratefloatpoint") + "BP");
        printEntry(model);
        // After these two edits, printEntry shows what each entry row then holds in afterlratesign
        // and afterlratefloatpoint.
        model.setValue("adjustele", "adjustcontract");
        model.setValue("afterratefloatpoint", new BigDecimal("80"));
        System.out.println("   调整后浮动点改为 80BP：");
        printEntry(model);

        // 3. 计算浮动利率提款单的利率调整分录
        CfmRateAdjustHelper.updateRateAdjustList(loanBill, null);
        System.out.println("3. 提款单 " + loanBill.getString("billno") + " 的利率调整分录：");
        for (DynamicObject rate : loanBill.getDynamicObjectCollection("rateadjust_entry")) {
            System.out.println("   " + rate.getInt("seq") + " 生效 " + format(rate.getDate("ra_effectdate"))
                    + " 确定 " + format(rate.getDate("ra_confirmdate")) + " 年利率 " + rate.getBigDecimal("ra_yearrate"));
        }
    }

    private static void printEntry(IDataModel model) {
        // Each row of the "entry" grid must have an ldrawbill set; a row without one makes
        // getString throw NullPointerException.
        for (int i = 0; i < model.getEntryRowCount("entry"); i++) {
            DynamicObject row = model.getEntryRowEntity("entry", i);
            System.out.println("   " + row.getDynamicObject("ldrawbill").getString("billno") + " 金额 "
                    + row.getBigDecimal("ldrawamount") + " 调整后 " + row.get("afterlratesign") + " "
                    + row.get("afterlratefloatpoint") + "BP");
        }
    }

    /**
     * The same in-memory object that was saved is returned, so later calls such as
     * contract.getPkValue() use it directly.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        set(object, values);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * The seq is set before the other values, and the row is returned so that nested collections
     * such as repaysubentry can be filled from it.
     */
    private static DynamicObject row(DynamicObjectCollection entry, int seq, Object... values) {
        DynamicObject row = entry.addNew();
        row.set("seq", seq);
        set(row, values);
        return row;
    }

    private static void set(DynamicObject object, Object... values) {
        // The values must alternate a String field name and its value. An odd count throws
        // ArrayIndexOutOfBoundsException on values[i + 1], and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
    }

    /**
     * Dates are parsed only in the yyyy-MM-dd pattern, the same one format prints with.
     */
    private static Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    private static String format(Date date) {
        return DateUtils.formatString(date, "yyyy-MM-dd");
    }
}
