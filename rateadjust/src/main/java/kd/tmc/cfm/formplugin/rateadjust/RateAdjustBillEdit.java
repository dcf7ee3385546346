/*
 * Edits an interest rate adjustment bill, with variants chosen by form id: a settlement-centre
 * form, an investment form, a bond form, and a default loan form. Picking a loan contract, either
 * through the filtered F7 list or from a contract id passed as a custom show parameter, copies the
 * contract's rate data into paired header fields (current and after-adjustment). It then rebuilds
 * the entry grid from the contract's audited loan bills. Later edits to the after-adjustment
 * header fields are copied to every row when adjusting at contract level. When adjusting by loan,
 * each row's adjust flag decides whether that row's after-fields stay editable.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利率调整单表单插件
 */
public class RateAdjustBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Used only to log the contract F7 filter built in beforeF7Select.
     */
    private static Log logger = LogFactory.getLog(RateAdjustBillEdit.class);
    /**
     * Maps each header after-adjustment field to its entry-row counterpart for contractChgEvt;
     * only the three keys put in the static block exist.
     */
    private static final Map<String, String> headEntryFieldMap = new HashMap<>(16);
    private static final String[] drawProps;
    static {

        //表头调整后字段 -> 分录调整后字段
        headEntryFieldMap.put("afterinterestrate", "afterlloanrate");
        headEntryFieldMap.put("afterratesign", "afterlratesign");
        headEntryFieldMap.put("afterratefloatpoint", "afterlratefloatpoint");
        // Field list loaded from cfm_loanbill when the entry grid is rebuilt; it is joined with
        // commas into the select string.
        drawProps = new String[]{"loanrate",
                "ratesign",
                "ratefloatpoint",
                "drawamount",
                "notrepayamount"};
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The contract field's control is used without a null check, while the after-adjustment
        // reference rate control below is registered only when it exists on the form.
        BasedataEdit loanContractBill = this.getControl("loancontractbill");
        loanContractBill.addBeforeF7SelectListener(this);
        //放款单 超链接
        EntryGrid entry = this.getView().getControl("entry");
        // Clicks on the loan bill column of the entry grid are handled in hyperLinkClick.
        entry.addHyperClickListener(this);
        BasedataEdit afterRate = this.getControl("afterrefrate");
        if (EmptyUtil.isNoEmpty(afterRate)) {
            afterRate.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the change set is read; its row index matters only for the
        // entry field lisadjust.
        Object newVal = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String propName = e.getProperty().getName();
        switch (propName) {
            case "loancontractbill":
                initLoanHeadAndEntryVal();
                break;
            case "lisadjust":
                setRowInfo(rowIndex, newVal);
                break;
            // Changing the adjustment element reloads from the contract, which deletes and
            // recreates all rows and resets every lisadjust back to "1".
            case "adjustele":
                initLoanHeadAndEntryVal();
                break;
            case "afterinterestrate":
            case "afterratesign":
            // These three header fields reach contractChgEvt, so headEntryFieldMap always has a
            // mapping for propName there.
            case "afterratefloatpoint":
                //如果若为合同级别 则赋值所有行数据
                contractChgEvt(propName, newVal);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //从合同调整操作输入合同设置到表单
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The contract is written without firing a change event, so propertyChanged does not run
        // and the entry grid must be initialised explicitly right after.
        Object contractId = formShowParameter.getCustomParam("RATEADJUSTBILLEDIT_CONTRACTID");
        if (EmptyUtil.isNoEmpty(contractId)) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loancontractbill", contractId);
            //初始化明细分录
            initLoanHeadAndEntryVal();
        }
    }

    /**
     * 过滤合同规则
     *
     * @param evt BeforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Two F7 fields are filtered: the loan contract, and the after-adjustment reference rate.
        String key = evt.getProperty().getName();
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        if (StringUtils.equals(key, "loancontractbill")) {
            //执行中且已审核的合同
            QFilter qFilter = new QFilter("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue());
            qFilter.and(new QFilter("status", "=", BillStatusEnum.AUDIT.getValue()));

            // The cast assumes the plugin runs on a bill view; the form id picks the filter branch
            // below.
            String formId = ((BillView) this.getView()).getFormId();
            //结算中心利率调整 - 只过滤结算中心的合同
            if (StringUtils.equals("ifm_rateadjustbill", formId)) {
                // The settlement-centre form lists only settlement-centre contracts and ignores
                // biztype and datasource.
                qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
            } else {
                //按传入的业务品种过滤
                String bizType = (String) this.getView().getFormShowParameter().getCustomParam("biztype");
                if (EmptyUtil.isNoEmpty(bizType)) {
                    // biztype is a comma-separated list, so "a,b" gives loantype in [a, b].
                    String[] bizTypes = bizType.split(",");
                    if (EmptyUtil.isNoEmpty(bizTypes)) {
                        qFilter.and(new QFilter("loantype", "in", bizTypes));
                    }
                }
                // Other forms restrict datasource through getDataSource and exclude
                // settlement-centre creditors.
                qFilter.and(new QFilter("datasource", "=", this.getDataSource()));
                qFilter.and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
            }
            // Non-bond forms list only floating-rate contracts, or agreed-rate contracts with a
            // rate above zero; the bond form applies this same test to loan bills in
            // initLoanHeadAndEntryVal instead.
            if (!(StringUtils.equals("cfm_rateadjustbill_bond", formId))) {
                QFilter floatFilter = new QFilter("interesttype", "=", InterestTypeEnum.FLOAT.getValue());
                QFilter agreeFilter = new QFilter("interesttype", "=", InterestTypeEnum.AGREE.getValue());
                agreeFilter.and(new QFilter("interestrate", ">", 0));
                QFilter intFilter = floatFilter.or(agreeFilter);
                qFilter.and(intFilter);
            }

            //排除存在未审核利率调整单的合同
            QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Loads every non-audited bill from cfm_rateadjustbill, whichever form id is open, so
            // a contract that already has a pending adjustment cannot be chosen again.
            DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill",
                    "id,loancontractbill",
                    new QFilter[]{adjustFilter});
            if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
                List<Object> contractIds = Arrays.stream(rateAdjustBills).map(o -> o.getDynamicObject("loancontractbill").getPkValue()).collect(Collectors.toList());
                qFilter.and(new QFilter("id", "not in", contractIds));
            }
            logger.info("合同F7的过滤条件为qFilter: "+qFilter.toString());
            // setFilter replaces the list filter with the combined contract filter.
            sp.getListFilterParameter().setFilter(qFilter);
        } else if (StringUtils.equals("afterrefrate", key)) {
            // 调整后基准利率按币别过滤
            Optional.ofNullable((DynamicObject) this.getModel().getValue("currency"))
                    .map(r -> r.getLong("id"))
                    .ifPresent(id -> sp.getListFilterParameter().getQFilters()
                            .add(new QFilter("currency", "=", id)));
        }
    }

    /**
     * 根据表单标识返回数据源
     *
     * @return String
     */
    private String getDataSource() {
        // Mapping by form id: cim_rateadjustbill gives invest, ifm_rateadjustbill gives ifm,
        // cfm_rateadjustbill_bond gives bond, and any other form keeps cfm.
        String dataSource = "cfm";
        String formId = ((BillView) this.getView()).getFormId();
        if (StringUtils.equals("cim_rateadjustbill", formId)) {
            dataSource = "invest";
        } else if (StringUtils.equals("ifm_rateadjustbill", formId)) {
            dataSource = "ifm";
        } else if (StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            dataSource = "bond";
        }
        return dataSource;
    }

    /**
     * 放款单打开
     *
     * @param evt HyperLinkClickEvent
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        String key = evt.getFieldName();
        // A row index of -1 means the click was not on a data row; only the loan bill column opens
        // a form.
        if (rowIndex > -1 && StringUtils.equals(key, "ldrawbill")) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entry", rowIndex);
            DynamicObject ldrawBill = entryRowEntity.getDynamicObject("ldrawbill");
            // A row with no loan bill shows a tip instead of opening an empty form.
            if (EmptyUtil.isEmpty(ldrawBill)) {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作", "RateAdjustBillEdit_1", "tmc-cfm-formplugin", new Object[0]));
                return;
            }

            BillShowParameter showParameter = new BillShowParameter();
            // The helper derives the form to open from the current view; the loan bill opens by
            // primary key in a new main tab.
            showParameter.setFormId(CfmRateAdjustHelper.getFormEntityFromRateAdjustBill(getView()));
            showParameter.setPkId(ldrawBill.getPkValue());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 合同调整,以下字段值要同步至表体
     *
     * @param propName 属性
     * @param newVal   值
     */
    private void contractChgEvt(String propName, Object newVal) {
        // Applies only to contract-level adjustment; for example, changing afterratesign writes
        // the new value into afterlratesign on rows 0 to n-1, and nothing happens when the grid
        // has no rows.
        if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(this.getModel().getValue("adjustele"))) {
            int entryRowCount = this.getModel().getEntryRowCount("entry");
            for (int i = 0; i < entryRowCount; i++) {
                this.getModel().setValue(headEntryFieldMap.get(propName), newVal, i);
            }
        }
    }

    /**
     * 放款单调整,调整后字段是否可编辑取决于表体的是否调整
     *
     * @param rowIndex 行id
     * @param newVal   值
     */
    private void setRowInfo(int rowIndex, Object newVal) {
        // Applies only to loan-level adjustment; newVal is cast and unboxed as a Boolean, so it
        // must be the row's lisadjust value.
        if (AdjustEleEnum.ADJUSTLOAN.getValue().equals(this.getModel().getValue("adjustele"))) {
            DynamicObject rowInfo = this.getModel().getEntryRowEntity("entry", rowIndex);
            //不调整时,调整后利率,调整后利率趋势,调整后浮动点恢复为原值
            if (!(Boolean) newVal) {
                // Unticking a row restores its three after-fields to that row's original rate,
                // sign and floating point.
                this.getModel().setValue("afterlloanrate", rowInfo.get("lloanrate"), rowIndex);
                this.getModel().setValue("afterlratesign", rowInfo.get("lratesign"), rowIndex);
                this.getModel().setValue("afterlratefloatpoint", rowInfo.get("lratefloatpoint"), rowIndex);
            }
            // Enables or disables the three after-fields for this row only, matching the tick
            // state.
            this.getView().setEnable((Boolean) newVal, rowIndex, new String[]{"afterlloanrate", "afterlratesign", "afterlratefloatpoint"});
        }
    }

    /**
     * 初始化合同的信息到表头和表体
     */
    private void initLoanHeadAndEntryVal() {
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        // With no contract selected, the header and existing rows are left untouched.
        if (EmptyUtil.isEmpty(contractBill)) {
            return;
        }
        this.getModel().setValue("productfactory", contractBill.getLong("productfactory.id"));
        this.getModel().setValue("org", contractBill.getDynamicObject("org"));
        String formId = ((BillView) this.getView()).getFormId();
        // The bond form does not copy the contract's credit organisation.
        if (!(StringUtils.equals("cfm_rateadjustbill_bond", formId))) {
            this.getModel().setValue("creditorg", contractBill.getDynamicObject("creditorg"));
        }
        this.getModel().setValue("creditortype", contractBill.getString("creditortype"));
        this.getModel().setValue("interestrate", contractBill.getBigDecimal("interestrate"));
        // Each after-adjustment header field starts equal to its current value, so before and
        // after match until the user edits them.
        this.getModel().setValue("afterinterestrate", contractBill.getBigDecimal("interestrate"));
        this.getModel().setValue("refrate", contractBill.getLong("referencerate.id"));
        this.getModel().setValue("afterrefrate", contractBill.getLong("referencerate.id"));
        this.getModel().setValue("rateadjustkey", contractBill.getString("rateadjustcycletype"));
        this.getModel().setValue("rateadjustval", contractBill.getInt("rateadjustcycle"));
        this.getModel().setValue("afterrateadjustkey", contractBill.getString("rateadjustcycletype"));
        this.getModel().setValue("afterrateadjustval", contractBill.getInt("rateadjustcycle"));
        this.getModel().setValue("ratesign", contractBill.getString("ratesign"));
        this.getModel().setValue("ratefloatpoint", contractBill.getBigDecimal("ratefloatpoint"));
        this.getModel().setValue("afterratesign", contractBill.getString("ratesign"));
        this.getModel().setValue("afterratefloatpoint", contractBill.getBigDecimal("ratefloatpoint"));
        this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
        this.getModel().setValue("amount", contractBill.getBigDecimal("amount"));
        this.getModel().setValue("drawamount", contractBill.getBigDecimal("drawamount"));
        this.getModel().setValue("notrepayamount", contractBill.getBigDecimal("notrepayamount"));
        //查所有符合条件的放款单, 取放款单的相关的信息
        this.getModel().deleteEntryData("entry");
        // Only audited loan bills whose source bill is this contract are loaded.
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // For the bond form, loan bills must be floating-rate, or agreed-rate with a loan rate
        // above zero.
        if (StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            QFilter floatFilter = new QFilter("interesttype", "=", InterestTypeEnum.FLOAT.getValue());
            QFilter agreeFilter = new QFilter("interesttype", "=", InterestTypeEnum.AGREE.getValue());
            agreeFilter.and(new QFilter("loanrate", ">", 0));
            QFilter intFilter = floatFilter.or(agreeFilter);
            statusFilter.and(intFilter);
        }

        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", drawProps), new QFilter[]{contractFilter, statusFilter});
        // With no matching loan bills the grid stays empty after the earlier deletion.
        if (EmptyUtil.isEmpty(loanBills)) {
            return;
        }
        TableValueSetter vs = new TableValueSetter();
        // The field order here must match the value order in each addRow array; there are ten
        // columns.
        vs.addField("ldrawbill")
                .addField("ldrawamount")
                .addField("lnotrepayamount")
                .addField("lloanrate")
                .addField("afterlloanrate")
                .addField("lratesign")
                .addField("afterlratesign")
                .addField("lratefloatpoint")
                .addField("lisadjust")
                .addField("afterlratefloatpoint");
        for (DynamicObject loanBill : loanBills) {
            // Current and after-adjustment values come from the same loan bill field. Every row
            // starts with lisadjust "1", and the floating point is read as a string.
            vs.addRow(new Object[]{
                    loanBill.getLong("id"),
                    loanBill.getBigDecimal("drawamount"),
                    loanBill.getBigDecimal("notrepayamount"),
                    loanBill.getBigDecimal("loanrate"),
                    loanBill.getBigDecimal("loanrate"),
                    loanBill.getString("ratesign"),
                    loanBill.getString("ratesign"),
                    loanBill.getString("ratefloatpoint"),
                    "1",
                    loanBill.getString("ratefloatpoint")
            });
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created in one batch inside the model's init mode, then the grid control is
        // refreshed so the new rows show.
        model.beginInit();
        model.batchCreateNewEntryRow("entry", vs);
        model.endInit();
        this.getView().updateView("entry");

    }

    /**
     * 利率调整单反审核时,传递当前表单标识
     *
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the unaudit operation receives the current form id, passed under the
        // RATEADJUSTBILL_FORMID variable.
        if (StringUtils.equals("unaudit", operateKey)) {
            formOperate.getOption().setVariableValue("RATEADJUSTBILL_FORMID", CfmRateAdjustHelper.getFormIdFromView(this.getView()));
        }
    }
}
