/*
 * Builds interest-rate adjustment bills and rebuilds a loan bill's schedule of rate changes. The
 * schedule comes from audited adjustment bills, renewal bills and reference-rate market data. The
 * batch path reads contract ids and page values from a returned map, fills one bill per contract
 * with one entry row per qualifying loan bill, and saves them together. The schedule path starts
 * at updateRateAdjustList and branches by interest type. Fixed and agreed rates give one row per
 * known change. Floating rates are first cut into FloatRateCalBean segments, expanded by deadline
 * or cycle rules, then re-dated by the contract's work calendar. Perpetual bonds also add
 * reset-condition plus points and clamp every rate to the bill's floor and ceiling. Form-id
 * mappers, an eligibility check and the reset-condition entry builders round it out.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.bean.FloatRateCalBean;
import kd.tmc.cfm.common.bean.RateAdjustBean;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods, so no state is shared between calls except what is read from or
 * written to the DynamicObjects passed in.
 */
public class CfmRateAdjustHelper {

    private static final Log logger = LogFactory.getLog(CfmRateAdjustHelper.class);

    /**合同/借款单的利率调整单字段*/
    private static final String[] rateAdjustProps = {
            "id", "interestrate", "afterinterestrate", "refrate", "refrate.number", "afterrefrate.number", "afterrefrate", "ratesign",
            "ratefloatpoint", "afterratesign", "afterratefloatpoint", "rateadjustkey", "rateadjustval", "afterrateadjustkey",
            "afterrateadjustval", "adjusteffectdate", "entry.ldrawbill", "entry.lloanrate", "entry.afterlloanrate", "entry.lratesign",
            "entry.lratefloatpoint", "entry.afterlratesign", "entry.afterlratefloatpoint", "entry.lisadjust"
    };

    /**合同续期调整单字段*/
    private static final String[] contractExtProps = {
            "id", "renewalexpiredate", "renewalinteresttype", "renewalinterestrate", "isadjustinterestrate", "referencerate", "ratesign",
            "rateadjuststyle", "ratefloatpoint", "rateadjustcycletype", "rateadjustcycle", "referencerate.number", "loanbilllist.drawbillid",
            "loanbilllist.isrenewal", "loanbilllist.e_prevrenewalexpiredate",
            "loanbilllist.lrenewalexpiredate", "loanbilllist.exrateadjustdate",
            "loanbilllist.loanrate"
    };

    /**债券合同续期调整单字段*/
    private static final String[] contractBondExtProps = {
            "id", "renewalexpiredate", "renewalinteresttype", "renewalinterestrate", "isadjustinterestrate", "referencerate", "ratesign",
            "rateadjuststyle", "ratefloatpoint", "rateadjustcycletype", "rateadjustcycle", "referencerate.number", "loanbilllist.drawbillid",
            "loanbilllist.isrenewal", "loanbilllist.e_prevrenewalexpiredate",
            "loanbilllist.lrenewalexpiredate", "loanbilllist.exrateadjustdate",
            "loanbilllist.loanrate", "loanbilllist.lisadjustinterestrate", "loanbilllist.lreferencerate",
            "loanbilllist.lreferencerate.number", "loanbilllist.lrateadjuststyle", "loanbilllist.lratesign",
            "loanbilllist.lratefloatpoint"
    };

    /**提款单字段*/
    private static final String[] drawProps = {
            "number", "loanrate", "ratesign", "ratefloatpoint", "drawamount", "notrepayamount"
    };
    
    /**
     * 显示利率调整单
     * @param pkId 利率调整单pkId
     * @param contractId 合同pkId
     * @param view 视图
     */
    public static void showRateAdjustForm(Long pkId, Long contractId, IFormView view){
        // With a pkId an existing bill is opened; without one the contract id goes in as a custom
        // parameter, so the opened form must read it to build a new bill.
        BillShowParameter param = new BillShowParameter();
        if (EmptyUtil.isNoEmpty(pkId)) {
            // 合同单打开和查看利率调整单，传单据ID
            param.setPkId(pkId);
        } else {
            // 调单时传一个自定义参数：合同ID
            param.setCustomParam("RATEADJUSTBILLEDIT_CONTRACTID", contractId);
        }
        // 新增利率调整单时，判断不同数据源跳转对应的单据
        param.setCustomParam("biztype", getBizType(view));
        // The target form follows the caller's contract form: for example cfm_loancontract_bo
        // opens cfm_rateadjustbill_bond, and any unmatched form falls back to cfm_rateadjustbill.
        param.setFormId(getFormEntity(view));
        // Opens in a new main tab, with both bill status and operation status set to edit.
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setBillStatus(BillOperationStatus.EDIT);
        param.setStatus(OperationStatus.EDIT);
        view.showForm(param);
    }

    /**
     * 批量生成利率调整单
     * @param returnDataMap
     * @param paramMap
     */
    public static List<DynamicObject> createRateAdjustBill(Map<String, Object> returnDataMap, Map<String, String> paramMap) {
        // contractbill holds a JSON array of contract ids as a string; when it is absent or empty
        // the method returns null, not an empty list, so callers must check for null.
        String contractBillIdStr = (String) returnDataMap.get("contractbill");
        if (EmptyUtil.isEmpty(contractBillIdStr)) {
            return null;
        }
        List<Long> contractIds = SerializationUtils.fromJsonStringToList(contractBillIdStr, Long.class);
        List<DynamicObject> rateAdjustBills = new ArrayList<>(contractIds.size());
        // 获取枚举值
        BatchRateAdjustViewInfoEnum viewInfoEnum = getViewInfoEnum(paramMap);
        for (Long contractId : contractIds) {
            // The contract entity is picked from the dataSource parameter, while getViewInfoEnum
            // reads a separate dataSrc parameter, so the two keys are set independently by the
            // caller.
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractId, "bond".equals(paramMap.get("dataSource")) ? "cfm_loancontract_bo" :"cfm_loancontractbill");
            // createRateAdjust throws when a contract has no qualifying loan bills, which ends the
            // whole batch before the save below runs.
            DynamicObject rateAdjust = createRateAdjust(returnDataMap, contractBill, paramMap, viewInfoEnum);
            if (rateAdjust == null) {
                continue;
            }
            rateAdjustBills.add(rateAdjust);
        }
        // 保存
        TmcOperateServiceHelper.execOperate("save", viewInfoEnum.getParentEntityId(), rateAdjustBills.toArray(new DynamicObject[0]),OperateOption.create());
        return rateAdjustBills;
    }

    /**
     * 不同单据获取枚举值
     *
     * @param paramMap
     * @return
     */
    private static BatchRateAdjustViewInfoEnum getViewInfoEnum(Map<String, String> paramMap) {
        // The formId means a rate-adjust form when dataSrc is rateAdjust, and a contract form
        // otherwise, so the lookup table differs.
        String formId = paramMap.get("formId");
        String dataSrc = paramMap.get("dataSrc");
        if ("rateAdjust".equals(dataSrc)) {
            return BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(formId);
        }
        return BatchRateAdjustViewInfoEnum.getInfoEnumByContractFormId(formId);
    }

    /**
     * 创建利率调整单
     *  @param returnDataMap 页面返回参数
     * @param contractBill 合同单据
     * @param paramMap
     * @param viewInfoEnum
     * @return
     */
    private static DynamicObject createRateAdjust(Map<String, Object> returnDataMap, DynamicObject contractBill, Map<String, String> paramMap, BatchRateAdjustViewInfoEnum viewInfoEnum) {
        // 页面返回数据
        BigDecimal interestRate = (BigDecimal) returnDataMap.get("interestrate");
        // 利率生效日期
        Date intDate = DateUtils.stringToDate((String) returnDataMap.get("intdate"), "yyyy-MM-dd");
        // Rate values come straight from the page map and are cast without checks, so the map must
        // hold BigDecimal and String values under these keys.
        BigDecimal rateFloatPoint = (BigDecimal) returnDataMap.get("ratefloatpoint");
        String rateSign = (String) returnDataMap.get("ratesign");
        // 合同利率调整单
        DynamicObject rateAdjust = BusinessDataServiceHelper.newDynamicObject(viewInfoEnum.getParentEntityId());
        // New bills start in saved (draft) status and carry the page's effective date and the
        // current user as creator.
        rateAdjust.set("billstatus", BillStatusEnum.SAVE.getValue());
        // 合同单
        rateAdjust.set("loancontractbill", contractBill);
        // 生效日期
        rateAdjust.set("adjusteffectdate", intDate);
        // 调整人
        rateAdjust.set("creator", RequestContext.get().getCurrUserId());
        // 数据来源：借款/融资/投资
        rateAdjust.set("datasource", paramMap.get("dataSource"));
        // 判断从债券计划/信贷计划/投资计划/合同单新增利率调整单
        String formId = paramMap.get("formId");
        // Bond forms adjust at loan-bill level; every other form adjusts at contract level.
        if (StringUtils.equals("cfm_rateadjustbill_bond", formId) || StringUtils.equals("cfm_loancontract_bo", formId)) {
            rateAdjust.set("adjustele", AdjustEleEnum.ADJUSTLOAN.getValue());
        } else {
            rateAdjust.set("adjustele", AdjustEleEnum.ADJUSTCONTRACT.getValue());
        }
        // Only the after-adjustment fields are written here; the before-adjustment fields are
        // copied from the contract just below.
        setAfterProps(contractBill, returnDataMap, paramMap, rateAdjust);
        // 生产要素
        rateAdjust.set("productfactory", contractBill.getLong("productfactory.id"));
        // 公共字段
        rateAdjust.set("org", contractBill.getDynamicObject("org"));
        // 债券计划没有信贷机构
        if (!StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            // Only the bond rate-adjust form skips the credit organisation; the bond contract form
            // still copies it.
            rateAdjust.set("creditorg", contractBill.getDynamicObject("creditorg"));
        }
        rateAdjust.set("creditortype", contractBill.getString("creditortype"));
        rateAdjust.set("interestrate", contractBill.getBigDecimal("interestrate"));
        rateAdjust.set("refrate", contractBill.getDynamicObject("referencerate"));
        // The adjustment cycle type and length are copied into both the before and the after
        // fields, so a batch adjustment never changes the cycle.
        rateAdjust.set("rateadjustkey", contractBill.getString("rateadjustcycletype"));
        rateAdjust.set("rateadjustval", contractBill.getInt("rateadjustcycle"));
        rateAdjust.set("afterrateadjustkey", contractBill.getString("rateadjustcycletype"));
        rateAdjust.set("afterrateadjustval", contractBill.getInt("rateadjustcycle"));
        rateAdjust.set("ratesign", contractBill.getString("ratesign"));
        rateAdjust.set("ratefloatpoint", contractBill.getBigDecimal("ratefloatpoint"));
        rateAdjust.set("currency", contractBill.getDynamicObject("currency"));
        rateAdjust.set("amount", contractBill.getBigDecimal("amount"));
        rateAdjust.set("drawamount", contractBill.getBigDecimal("drawamount"));
        rateAdjust.set("notrepayamount", contractBill.getBigDecimal("notrepayamount"));
        // Loan bills are found through their source bill id and must be audited to be included.
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // 债券只取浮动利率或利率大于0的约定利率的借款单
        if (StringUtils.equals("cfm_rateadjustbill_bond", formId) || StringUtils.equals("cfm_loancontract_bo", formId)) {
            // For bonds only floating loans and agreed-rate loans with a rate above zero qualify;
            // the OR group is ANDed onto the status filter.
            QFilter floatFilter = new QFilter("interesttype", "=", InterestTypeEnum.FLOAT.getValue());
            QFilter agreeFilter = new QFilter("interesttype", "=", InterestTypeEnum.AGREE.getValue());
            agreeFilter.and("loanrate", ">", 0);
            QFilter intFilter = floatFilter.or(agreeFilter);
            statusFilter.and(intFilter);
        }
        // Only the drawProps fields are loaded, so any other loan-bill field read from these
        // objects would not be available.
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill_f7", String.join(",", drawProps), new QFilter[]{contractFilter, statusFilter});
        // The error text depends on whether the contract's loan type is a bond type.
        if (EmptyUtil.isEmpty(loanBills)) {
            String loanType = contractBill.getString("loantype");
            if (LoanTypeEnum.isBond(loanType)) {
                throw new KDBizException(ResManager.loadKDString("此债券发行计划下没有符合条件的债券发行单，请重新选择。", "CfmRateAdjustHelper_1", "tmc-cfm-common", new Object[0]));
            } else {
                throw new KDBizException(ResManager.loadKDString("此合同单下没有符合条件的提款单，请重新选择。", "CfmRateAdjustHelper_2", "tmc-cfm-common", new Object[0]));
            }
        }
        // One entry row per loan bill: the before values come from the loan bill and the after
        // values from the page, all flagged with lisadjust 1 so the schedule rebuild will find
        // them.
        DynamicObjectCollection entry = rateAdjust.getDynamicObjectCollection("entry");
        for (DynamicObject loanBill : loanBills) {
            DynamicObject entryRow = entry.addNew();
            // 将提款单写入到分录中
            entryRow.set("ldrawbill", loanBill);
            entryRow.set("ldrawamount", loanBill.getBigDecimal("drawamount"));
            entryRow.set("lnotrepayamount", loanBill.getBigDecimal("notrepayamount"));
            entryRow.set("lloanrate", loanBill.getBigDecimal("loanrate"));
            // The page's interest rate becomes every row's after-rate, whatever the loan's
            // interest type.
            entryRow.set("afterlloanrate", interestRate);
            entryRow.set("lratesign", loanBill.getString("ratesign"));
            entryRow.set("afterlratesign", rateSign);
            entryRow.set("lratefloatpoint", loanBill.getString("ratefloatpoint"));
            entryRow.set("lisadjust", "1");
            entryRow.set("afterlratefloatpoint", rateFloatPoint);
        }
        return rateAdjust;
    }

    /**
     * 设置利率调整单调整后的值
     *
     * @param contractBill
     * @param returnDataMap
     * @param paramMap
     * @param rateAdjust
     */
    private static void setAfterProps(DynamicObject contractBill, Map<String, Object> returnDataMap, Map<String, String> paramMap, DynamicObject rateAdjust) {
        // Chooses which after-fields to fill from the contract's rate kind and leaves the other
        // group unset.
        BigDecimal interestRate = (BigDecimal) returnDataMap.get("interestrate");
        DynamicObject referenceRate = (DynamicObject) returnDataMap.get("referencerate");
        BigDecimal rateFloatPoint = (BigDecimal) returnDataMap.get("ratefloatpoint");
        String rateSign = (String) returnDataMap.get("ratesign");
        // 后的利率和利率类型
        if (!"bond".equals(paramMap.get("dataSource"))) {
            String interestType = contractBill.getString("interesttype");
            if (InterestTypeEnum.AGREE.getValue().equals(interestType)) {
                rateAdjust.set("afterinterestrate", interestRate);
            } else {
                rateAdjust.set("afterrefrate", referenceRate);
                rateAdjust.set("afterratesign", rateSign);
                rateAdjust.set("afterratefloatpoint", rateFloatPoint);
            }
        } else {
            // For bonds the split is by bond type: floating-rate bonds take the reference-rate
            // fields and all others take a fixed rate.
            if ("floatratebond".equals(contractBill.getString("bondtype"))) {
                rateAdjust.set("afterrefrate", referenceRate);
                rateAdjust.set("afterratesign", rateSign);
                rateAdjust.set("afterratefloatpoint", rateFloatPoint);
            } else {
                rateAdjust.set("afterinterestrate", interestRate);
            }
        }
    }

    /**
     * 信贷银团单使用，从页面取对应表单Id
     * @param view 视图
     * @return 信贷银团单表单的业务类型
     */
    public static String getBizType(IFormView view) {
        // The result is a comma-separated list of business types, defaulting to loan and
        // syndicated-loan for any form not matched below.
        String bizType = "loan,sl";//默认信贷银团单
        String formId = getFormIdFromView(view);
        if (StringUtils.equals("cfm_loancontract_ic_l", formId)
                || StringUtils.equals("cim_invest_contract", formId)) {
            // 融资或者投资
            bizType = "entrust,ec";
        }else if (StringUtils.equals("cfm_loancontract_bo", formId)) {
            bizType = "bond";
        }
        return bizType;
    }

    /**
     * 信贷银团单使用
     *
     * @param view 视图
     * @return 信贷银团单对应上下文的业务类型列表
     */
    public static List<String> getBizTypes(IFormView view) {
        // Splits getBizType's result, so loan,sl becomes the two-item list [loan, sl];
        // Arrays.asList returns a fixed-size list.
        String bizType = getBizType(view);
        return Arrays.asList(bizType.split(","));
    }


    /**
     * 获取视图中对应的表单标识
     *
     * @param view 视图
     * @return 对应表单标识
     */
    public static String getFormIdFromView(IFormView view) {
        // Views that are neither bill nor list views give an empty form id, which every mapper
        // below sends to its default.
        String formId = "";
        if (view instanceof BillView) {
            formId = ((BillView)view).getFormId();
        } else if (view instanceof ListView) {
            formId = ((ListView)view).getBillFormId();
        }
        return formId;
    }


    /**
     * 获取合同单对应的利率调整单标识
     * @param view
     * @return
     */
    public static String getFormEntity(IFormView view){
    	// Maps a contract form to its rate-adjust form; the plain loan contract and any unknown id
    	// give cfm_rateadjustbill.
    	String formId = getFormIdFromView(view);
        //合同
        String resultEntity = "cfm_rateadjustbill";
        switch (formId) {
            case "cfm_loancontract_ic_l":
                resultEntity = "cfm_rateadjustbill_e_l";
                break;
            case "cim_invest_contract":
                resultEntity = "cim_rateadjustbill";
                break;
            case "ifm_loancontractbill":
                resultEntity = "ifm_rateadjustbill";
                break;
            case "cfm_loancontract_bo":
                resultEntity = "cfm_rateadjustbill_bond";
                break;
            default:
                break;
        }
        return resultEntity;
    }

    /**
     * 获取借款单对应的利率调整单标识
     *
     * @param view
     * @return
     */
    public static String getFormEntityFromLoanBill(IFormView view) {
        // Maps a loan-bill form to its rate-adjust form, using the same targets as getFormEntity.
        String formId = getFormIdFromView(view);
        //借款
        String resultEntity = "cfm_rateadjustbill";
        // 根据借款单加载单据类型和加载利率调整单
        switch (formId) {
            case "cfm_loanbill_e_l":
                resultEntity = "cfm_rateadjustbill_e_l";
                break;
            case "cim_invest_loanbill":
                resultEntity = "cim_rateadjustbill";
                break;
            case "ifm_loanbill":
                resultEntity = "ifm_rateadjustbill";
                break;
            case "cfm_loanbill_bond":
                resultEntity = "cfm_rateadjustbill_bond";
                break;
            default:
                break;
        }
        return resultEntity;
    }

    /**
     * 获取利率调整单对应的借款单标识
     *
     * @param view
     * @return
     */
    public static String getFormEntityFromRateAdjustBill(IFormView view) {
        // Reverse mapping from a rate-adjust form to its loan-bill form; cfm_rateadjustbill itself
        // and unknown ids give cfm_loanbill_b_l.
        String formId = getFormIdFromView(view);
        //默认借款单
        String resultEntity = "cfm_loanbill_b_l";
        switch (formId) {
            case "cfm_rateadjustbill_e_l":
                resultEntity = "cfm_loanbill_e_l";
                break;
            case "cim_rateadjustbill":
                resultEntity = "cim_invest_loanbill";
                break;
            case "ifm_rateadjustbill":
                resultEntity = "ifm_loanbill";
                break;
            case "cfm_rateadjustbill_bond":
                resultEntity = "cfm_loanbill_bond";
                break;
            default:
                break;
        }
        return resultEntity;
    }
    
    /**
     * 更新借款单的利率调整分录；
     * 浮动利率手工调整且已有分录时保持不变
     */
    public static void updateRateAdjustList(DynamicObject loanBill, LoanWBTypeEnum loanWBTypeEnum) {
    	logger.info("start updateRateAdjustList way ...");
    	// A floating loan with manual adjustment style that already has schedule rows keeps the
    	// list empty, so the return below leaves those hand-entered rows untouched.
    	String interestType = loanBill.getString("interesttype");
    	DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
    	List<RateAdjustBean> rateAdjustList = new ArrayList<>(10);
    	if (!EmptyUtil.isEmpty(rateAdjustEntry) && InterestTypeEnum.FLOAT.getValue().equals(interestType)
    		&& RateAdjustStyleEnum.isHand(loanBill.getString("rateadjuststyle"))) {
    		// 手工调整直接提供修改，
    	} else {
    		logger.info("start getRateAdjustList ...");
        	// May return null when the interest type is none of floating, fixed or agreed; that is
        	// also treated as nothing to write.
        	rateAdjustList = getRateAdjustList(loanBill, loanWBTypeEnum);
    	}
    	if(rateAdjustList == null || rateAdjustList.isEmpty()) {
    		return;
    	}
    	logger.info("rateAdjustList" + rateAdjustList + ", start insert rateAdjustEntry ...");
    	
    	// The entry is fully replaced, sorted by effect date, with seq restarting at 1; for
    	// example beans effective day 10 and day 1 become seq 1 (day 1) and seq 2 (day 10).
    	rateAdjustEntry.clear();
    	int seq = 1;
    	rateAdjustList.sort(Comparator.comparing(RateAdjustBean::getEffectDate));
    	for(RateAdjustBean rateAdjustBean : rateAdjustList) {
    		DynamicObject rateAdjustEntryDo = rateAdjustEntry.addNew();
    		rateAdjustEntryDo.set("seq", seq++);
    		rateAdjustEntryDo.set("ra_confirmdate", rateAdjustBean.getConfirmDate());
    		rateAdjustEntryDo.set("ra_effectdate", rateAdjustBean.getEffectDate());
    		rateAdjustEntryDo.set("ra_yearrate", rateAdjustBean.getYearRate());
    		rateAdjustEntryDo.set("ra_remark", rateAdjustBean.getRemark());
    		rateAdjustEntryDo.set("ra_modifier", rateAdjustBean.getModifier());
    		rateAdjustEntryDo.set("ra_modifydate", rateAdjustBean.getModifyDate());
    	}
    }

    /**
     *
     * 根据利率调整单、合同续期调整单,获取起始时间的利率及后期利率调整列表
     *
     * @return
     */
    private static List<RateAdjustBean> getRateAdjustList(DynamicObject loanbill, LoanWBTypeEnum loanWBTypeEnum) {
    	
        // 借款单历史利率中引用的已审核利率调整单
        DynamicObjectCollection rateAdjNoBills = null;
        // Only adjustment bills named in the loan's rate history are queried, and only those that
        // are audited and hold an entry row for this loan with lisadjust 1.
        DynamicObjectCollection rateHistorys = loanbill.getDynamicObjectCollection("ratehistory_entry");
        if (EmptyUtil.isNoEmpty(rateHistorys)) {
        	List<String> rateAdjNos = rateHistorys.stream().map(o -> o.getString("rh_rateadjno")).collect(Collectors.toList());
            QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
            		.and(new QFilter("billno", "in", rateAdjNos))
                    .and(new QFilter("entry.ldrawbill.id", "=", loanbill.getLong("id")).and(new QFilter("entry.lisadjust", "=", "1")));
            // 查询手动利率调整单的调整Key，调整值，生效日期，修改后的借款单上利率的信息
            rateAdjNoBills = QueryServiceHelper.query("cfm_rateadjustbill", String.join(",", rateAdjustProps), new QFilter[]{filter}, "adjusteffectdate desc");
            logger.info("rateAdjNoBills:" + rateAdjNoBills.size());
        }
        
        // 借款单续期时，查询已审核的合同续期调整单
        DynamicObjectCollection extBills = null;
        // Renewal bills are looked up only when the loan has a renewal expiry date; rows must have
        // this loan as draw bill and be flagged as renewed.
        if (loanbill.getDate("renewalexpiredate") != null) {
            QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                    .and(new QFilter("loanbilllist.drawbillid", "=", loanbill.getLong("id")))
                    .and(new QFilter("loanbilllist.isrenewal", "=", "1"));
            // 查询续期合同上约定的变更利率类型，变更利率，分段重置周期类型，分段重置周期，变更日期，修改后的续期合同上约定的变更利率及重置周期
            extBills = QueryServiceHelper.query("cfm_contractextendbill", String.join(",", contractExtProps),new QFilter[]{filter}, "loanbilllist.lrenewalexpiredate asc");
            if (LoanTypeEnum.isBond(loanbill.getString("loantype"))) {
                // For bond loans the non-bond query result is replaced by the bond renewal entity,
                // using the wider field list that carries per-row reference rate, sign and float
                // points.
                extBills = QueryServiceHelper.query("cfm_contractextend_bo", String.join(",", contractBondExtProps),new QFilter[]{filter}, "loanbilllist.lrenewalexpiredate asc");
            }
            logger.info("extBills:" + extBills.size());
        }

        List<RateAdjustBean> rateAdjustBeanList = null;
        Date actStartIntDate = loanbill.getDate("startintdate");
        // 利率类型：固定、浮动、约定
        String interestType = loanbill.getString("interesttype");
        // Only floating, fixed and agreed types produce a list; any other type returns null.
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            rateAdjustBeanList = adjustRateByFloatRate(loanbill, rateAdjNoBills, extBills, actStartIntDate);
        } else if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
            rateAdjustBeanList = adjustRateByFixedRate(loanbill, rateAdjNoBills, extBills, actStartIntDate, loanWBTypeEnum);
        }
        return rateAdjustBeanList;
    }

    /**
     * Builds the schedule from discrete rate changes, with no market data involved.
     */
    private static List<RateAdjustBean> adjustRateByFixedRate(DynamicObject loanbill, DynamicObjectCollection rateAdjNoBills, DynamicObjectCollection extBills, Date actStartIntDate, LoanWBTypeEnum loanWBTypeEnum) {
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        logger.info("interesttype-->fixed");

        // 计息开始日期晚于业务日期（发放日），将业务日期作为计息开始日期
        Date loanDate = loanbill.getDate("bizdate");
        // The bill date replaces the interest start date only when it is earlier, so the schedule
        // starts at the earlier of the two.
        if (EmptyUtil.isNoEmpty(loanDate) && loanDate.before(actStartIntDate)) {
            actStartIntDate = loanDate;
        }
        logger.info("interesttype-->fixedactStartIntDate: " + actStartIntDate);
        // 遍历利率调整过程，首先取当前手动利率调整单的信息
        if (rateAdjNoBills != null && rateAdjNoBills.size() > 0) {
            logger.info("interesttype-->fixed  rateAdjNoBills");
            // Walks the audited adjustment bills newest first; each gives a row whose effect and
            // confirm dates are its effective date, and a later bill on the same date would
            // replace an earlier one through definListAdd.
            for (DynamicObject rateAdjNoBill : rateAdjNoBills) {
                // 调整后的年利率
                BigDecimal afterIntRate = rateAdjNoBill.getBigDecimal("entry.afterlloanrate");
                // 永续债，对比上下限
                boolean isPerpetual = isPerpetualBond(loanbill);
                // For perpetual bonds each adjusted rate is clamped to the loan's floor and
                // ceiling before it is stored.
                if (isPerpetual) {
                	afterIntRate = getRateAfterCompare(loanbill, afterIntRate);
                }
                Date adjustEffectDate = rateAdjNoBill.getDate("adjusteffectdate");
                definListAdd(rateAdjustBeanList, new RateAdjustBean(adjustEffectDate, adjustEffectDate, afterIntRate));
            }
            // 计息开始日期不等于最早的利率调整生效日期，需在计息开始日期时以最早一次调整前的利率为总利率
            Date firstDate = rateAdjustBeanList.stream().map(RateAdjustBean::getEffectDate).min(Date::compareTo).orElseGet(null);
            // If the earliest change does not fall on the start date, a start row is added using
            // the pre-adjustment rate of the last (earliest) bill, so the period before the first
            // change has a rate.
            if (EmptyUtil.isEmpty(firstDate) || firstDate.compareTo(actStartIntDate) != 0) {
                BigDecimal preAdjustRate = rateAdjNoBills.get(rateAdjNoBills.size() - 1).getBigDecimal("entry.lloanrate");
                // 永续债始化计息方案使用
                boolean isPerpetual = isPerpetualBond(loanbill);
                if(isPerpetual) {
                	// Perpetual bonds also get the reset-condition plus-point rows dated before
                	// the first adjustment.
                	buildRateAdjustEntry(rateAdjustBeanList, loanbill, actStartIntDate, firstDate, preAdjustRate);
                } else {
                	definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartIntDate, actStartIntDate, preAdjustRate));
                }
            }
        } else {
            logger.info("interesttype-->fixed  normal");
            // 设置起始时的利率
            // 永续债始化计息方案使用
            boolean isPerpetual = isPerpetualBond(loanbill);
            if(isPerpetual) {
            	buildRateAdjustEntry(rateAdjustBeanList, loanbill, actStartIntDate, null, null);
            } else {
            	// With no adjustment bills the schedule starts as a single row at the start date
            	// with the loan's own rate.
            	definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartIntDate, actStartIntDate, loanbill.getBigDecimal("loanrate")));
            }
        }
        // Bond-renewal handling applies only when the caller passed EXTEND and the loan type is a
        // bond type.
        boolean isBondExtend = LoanWBTypeEnum.EXTEND == loanWBTypeEnum && LoanTypeEnum.isBond(loanbill.getString("loantype"));
        // 存在续期合同单时，按各续期单的续期起始日追加利率
        if (EmptyUtil.isNoEmpty(extBills)) {
            for (DynamicObject extBill : extBills) {
                logger.info("interesttype-->fixed  extBills");
                // A renewal takes effect on the previous renewal expiry date, which is the new
                // renewal's start.
                Date confirmDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
                // 如果在续期合同上变更利率
                if (extBill.getBoolean("isadjustinterestrate")) {
                    // A renewal that changes the rate adds a row with the renewal rate, replacing
                    // any row on the same date.
                    definListAdd(rateAdjustBeanList, new RateAdjustBean(confirmDate, confirmDate, extBill.getBigDecimal("renewalinterestrate")));
                } else {
                	// 债券续期，利率取续期分录上的利率
                	if(isBondExtend) {
                		BigDecimal yearRate = extBill.getBigDecimal("loanbilllist.loanrate");
                		definListAdd(rateAdjustBeanList, new RateAdjustBean(confirmDate, confirmDate, yearRate));
                	} else {
                		// 沿用续期起始日前最近一次的利率
                		definListAdd(rateAdjustBeanList, new RateAdjustBean(confirmDate, confirmDate, rateAdjustBeanList.stream().filter(o -> o.getEffectDate().compareTo(confirmDate) <= 0)
                				.max(Comparator.comparing(RateAdjustBean::getEffectDate)).get().getYearRate()));
                	}
                }
            }
            // 债券续期，保留利率调整分录首行
        	if(isBondExtend) {
        		// The current first schedule row is re-added before updateRateAdjustList clears
        		// the entry, so a bond renewal keeps its original opening row and rate.
        		DynamicObjectCollection rateAdjustEntry = loanbill.getDynamicObjectCollection("rateadjust_entry");
        		if(rateAdjustEntry.size() > 0) {
        			Date ra_confirmdate = rateAdjustEntry.get(0).getDate("ra_confirmdate");
        			BigDecimal ra_yearrate = rateAdjustEntry.get(0).getBigDecimal("ra_yearrate");
        			definListAdd(rateAdjustBeanList, new RateAdjustBean(ra_confirmdate, ra_confirmdate, ra_yearrate));
        		}
        	}
        }
        return rateAdjustBeanList;
    }

    /**
     * Builds the floating schedule from date segments, each with its own reference rate, sign,
     * float points and adjustment style.
     */
    private static List<RateAdjustBean> adjustRateByFloatRate(DynamicObject loanbill, DynamicObjectCollection rateAdjNoBills, DynamicObjectCollection extBills, Date actStartIntDate) {
    	List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        logger.info("interesttype-->float");
        // 重置时间，进行重置利率时的参考日期
        int rateResetDays = 0;
        // 获取生产要素
        DynamicObject productFactory = loanbill.getDynamicObject("productfactory");
        // Without a product factory the reset days stay 0, so confirm dates equal effect dates.
        if (EmptyUtil.isNoEmpty(productFactory)) {
            rateResetDays = productFactory.getInt("rateresetdays");
        }
        // 获取各业务段的利率调整信息List
        List<FloatRateCalBean> floatRateBizSegmBeans = new ArrayList<>(4);
        dealFloatRateAdjustList(rateAdjNoBills, floatRateBizSegmBeans, loanbill, actStartIntDate, rateResetDays);
        boolean isBond = LoanTypeEnum.isBond(loanbill.getString("loantype"));
        // Renewals either add segments or stretch existing ones; bonds add one segment per renewal
        // using the renewal row's own terms.
        if (EmptyUtil.isNoEmpty(extBills)) {
            // 修改各业务段的利率调整信息List
        	if(isBond) {
        		dealBondExtFloatRateList(extBills, floatRateBizSegmBeans, loanbill, rateResetDays);
        	} else {
        		dealExtFloatRateList(extBills, floatRateBizSegmBeans, rateResetDays);
        	}
        }
        // 业务段按开始日期排序
        floatRateBizSegmBeans.sort(Comparator.comparing(FloatRateCalBean::getStartDate));
        logger.info("floatRateBizSegmBeans:\n" + SerializationUtils.toJsonString(floatRateBizSegmBeans));

        //按照利率调整信息List,拆分的利率调整信息
        // 对利率调整信息List中每组的利率调整信息，根据利率调整方式单独处理
        for (FloatRateCalBean floatRateSegBean : floatRateBizSegmBeans) {
            List<RateAdjustBean> rateAdjustBeans = dealRowAdjustRate(floatRateSegBean, rateResetDays, loanbill);
            Date startDate = floatRateSegBean.getStartDate();
            for(RateAdjustBean rateAdjustBean : rateAdjustBeans) {
            	// For bonds, a row effective before its own segment's start is dropped once the
            	// list already has rows, so a segment cannot rewrite dates that belong to an
            	// earlier one.
            	if(isBond) {
            		definListAdd4Bond(rateAdjustBeanList, rateAdjustBean, startDate);
            	} else {
            		definListAdd(rateAdjustBeanList, rateAdjustBean);
            	}
            }
        }
        return rateAdjustBeanList;
    }

    /**
     * 获取各业务段的利率调整信息List
     *
     * @param rateAdjNoBills 利率调整单
     * @param floatRateBizSegmBeans 利率调整信息
     * @param loanbill 借款单
     * @param beginDate 利率开始日期
     * @param rateResetDays 重置时间，利率重置时进行参考的日期数
     */
    private static void dealFloatRateAdjustList(DynamicObjectCollection rateAdjNoBills, List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject loanbill, Date beginDate, int rateResetDays) {
        // Splits the loan period into one segment per audited adjustment bill, plus one opening
        // segment.
        String rateAdjustStyle = loanbill.getString("rateadjuststyle");
        Date endDate = loanbill.getDate("expiredate");
        Date rateAdjustDate = loanbill.getDate("rateadjustdate");
        //在利率调整单存在时，取得调整信息
        if (rateAdjNoBills != null && rateAdjNoBills.size() > 0) {
            // Bills arrive newest first, so each segment ends where the next later bill starts;
            // with expiry E and bills C then B, the segments are C to E, B to C, and finally start
            // to B.
            Date chgEndDate = endDate;
            // rateAdjNoBills按生效日期倒序，每段的结束日期为后一段的生效日期
            for (DynamicObject rateAdjNoBill : rateAdjNoBills) {
                FloatRateCalBean floatRate = new FloatRateCalBean();
                // 生效日期
                Date effectDate = rateAdjNoBill.getDate("adjusteffectdate");
                // 利率确定日
                floatRate.setConfirmDate(DateUtils.getLastDay(effectDate, rateResetDays));
                // The confirm date is rateResetDays before the effective date, the day whose
                // reference rate is used.
                floatRate.setStartDate(effectDate);
                floatRate.setEndDate(chgEndDate);
                chgEndDate = effectDate;
                floatRate.setRateAdjustStyle(rateAdjustStyle);
                // 首次调整或续期调整
                floatRate.setFirstAdjust(true);
                // 生效日期
                floatRate.setFirstAdjustDate(rateAdjNoBill.getDate("adjusteffectdate"));
                // 利率调整后的参考利率
                if(LoanTypeEnum.BOND.getValue().equals(loanbill.getString("loantype"))) {
                	DynamicObject referenceRate = loanbill.getDynamicObject("referencerate");
                	floatRate.setRefrateNum(EmptyUtil.isNoEmpty(referenceRate) ? referenceRate.getString("number") : "");
                	floatRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
                	floatRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
                } else {
                	floatRate.setRefrateNum(rateAdjNoBill.getString("afterrefrate.number"));
                	floatRate.setRateAdjustType(rateAdjNoBill.getString("afterrateadjustkey"));
                	floatRate.setRateAdjustCycle(rateAdjNoBill.getInt("afterrateadjustval"));
                }
                floatRate.setRateSign(rateAdjNoBill.getString("entry.afterlratesign"));
                floatRate.setRateBasePoint(rateAdjNoBill.getBigDecimal("entry.afterlratefloatpoint"));
                floatRateBizSegmBeans.add(floatRate);
            }
            // 计息开始日期到最早一次利率调整生效日期之间，取该调整单调整前的参考利率
            DynamicObject rateAdjustBill = rateAdjNoBills.get(rateAdjNoBills.size() - 1);
            FloatRateCalBean firstRate = new FloatRateCalBean();
            firstRate.setRateAdjustStyle(rateAdjustStyle);
            firstRate.setStartDate(beginDate);
            firstRate.setConfirmDate(DateUtils.getLastDay(beginDate, rateResetDays));
            // After the loop chgEndDate equals the earliest bill's effective date, so the opening
            // segment ends exactly where the first adjustment begins.
            firstRate.setEndDate(chgEndDate);
            // 设置借款单上的利率调整日期
            firstRate.setFirstAdjustDate(rateAdjustDate);
            firstRate.setFirstAdjust(true);
            if(LoanTypeEnum.BOND.getValue().equals(loanbill.getString("loantype"))) {
            	DynamicObject referenceRate = loanbill.getDynamicObject("referencerate");
            	firstRate.setRefrateNum(EmptyUtil.isNoEmpty(referenceRate) ? referenceRate.getString("number") : "");
            	firstRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
            	firstRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
            } else {
            	firstRate.setRefrateNum(rateAdjustBill.getString("refrate.number"));
                firstRate.setRateAdjustType(rateAdjustBill.getString("rateadjustkey"));
                firstRate.setRateAdjustCycle(rateAdjustBill.getInt("rateadjustval"));
            }
            firstRate.setRateSign(rateAdjustBill.getString("entry.lratesign"));
            firstRate.setRateBasePoint(rateAdjustBill.getBigDecimal("entry.lratefloatpoint"));
            floatRateBizSegmBeans.add(firstRate);
        } else {
            // 没有调整信息时取借款单上的调整参数，构建FloatRateCalBean
            FloatRateCalBean floatRate = new FloatRateCalBean();
            // 设置第一次利率的确定日
            floatRate.setConfirmDate(DateUtils.getLastDay(beginDate, rateResetDays));
            // With no adjustment bills one segment covers the whole loan from start to expiry.
            floatRate.setStartDate(beginDate);
            floatRate.setEndDate(endDate);
            // This path requires the loan bill to carry a reference rate, since its number is read
            // without a null check.
            floatRate.setRefrateNum(loanbill.getDynamicObject("referencerate").getString("number"));
            floatRate.setRateAdjustStyle(rateAdjustStyle);
            floatRate.setFirstAdjustDate(rateAdjustDate);
            floatRate.setFirstAdjust(true);
            floatRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
            floatRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
            floatRate.setRateSign(loanbill.getString("ratesign"));
            floatRate.setRateBasePoint(loanbill.getBigDecimal("ratefloatpoint"));
            floatRateBizSegmBeans.add(floatRate);
        }
    }

    /**
     * Applies non-bond renewals: a rate-changing renewal adds a new segment, and any other renewal
     * stretches an existing one.
     */
    private static void dealExtFloatRateList(DynamicObjectCollection extBills, List<FloatRateCalBean> floatRateBizSegmBeans, int rateResetDays) {
        for (DynamicObject extBill : extBills) {
            // A renewal segment runs from the previous renewal expiry to this renewal's expiry.
            Date startDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            Date endDate = extBill.getDate("loanbilllist.lrenewalexpiredate");

            // 若变更利率，构建FloatRateCalBean，设置变更的利率，添加进入利率调整信息List
            if (extBill.getBoolean("isadjustinterestrate")) {
                // A rate-changing renewal brings its own reference rate, style, cycle, sign and
                // float points, with its first cycle date taken from the renewal row.
                FloatRateCalBean floatRate = new FloatRateCalBean();
                floatRate.setFirstAdjust(true);
                // 设置变更利率确定日
                floatRate.setConfirmDate(DateUtils.getLastDay(startDate, rateResetDays));
                floatRate.setStartDate(startDate);
                floatRate.setEndDate(endDate);
                floatRate.setLoanRate(extBill.getBigDecimal("renewalinterestrate"));
                floatRate.setRefrateNum(extBill.getString("referencerate.number"));
                floatRate.setRateAdjustStyle(extBill.getString("rateadjuststyle"));
                floatRate.setFirstAdjustDate(extBill.getDate("loanbilllist.exrateadjustdate"));
                floatRate.setRateAdjustType(extBill.getString("rateadjustcycletype"));
                floatRate.setRateAdjustCycle(extBill.getInt("rateadjustcycle"));
                floatRate.setRateSign(extBill.getString("ratesign"));
                floatRate.setRateBasePoint(extBill.getBigDecimal("ratefloatpoint"));
                floatRateBizSegmBeans.add(floatRate);
            } else {
                // 没有变更利率，则延长之前取得的调整信息的结束时间
                FloatRateCalBean floatRate = floatRateBizSegmBeans.stream().filter(o -> o.getStartDate().compareTo(startDate) <= 0)
                		.max(Comparator.comparing(FloatRateCalBean::getEndDate)).get();
                // Stretches the segment that started on or before the renewal start and has the
                // latest end; for example a segment start-to-E followed by a renewal from E to R
                // becomes start-to-R.
                floatRate.setEndDate(endDate);
            }
        }
    }

    /**
     * Bond renewals always add a segment, whether or not the renewal changes the rate.
     */
    private static void dealBondExtFloatRateList(DynamicObjectCollection extBills, List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject loanbill, int rateResetDays) {
    	
    	// 重置信息
    	Date rateAdjustDate = loanbill.getDate("rateadjustdate");
    	// 首个调整信息的日期取最晚的
    	for(FloatRateCalBean floatRateSegBean : floatRateBizSegmBeans) {
    		// The cycle anchor becomes the latest first-adjust date among existing segments, or
    		// the loan's rate-adjust date if that is later; null dates are skipped.
    		Date adjustDate = floatRateSegBean.getFirstAdjustDate();
    		if(adjustDate != null && (rateAdjustDate == null || adjustDate.compareTo(rateAdjustDate) >= 0)) {
    			rateAdjustDate = adjustDate;
    		}
    	}
    	// Each renewal segment keeps the loan's adjustment style and cycle but takes reference
    	// rate, sign and float points from the renewal row.
    	for (DynamicObject extBill : extBills) {
            Date startDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            Date endDate = extBill.getDate("loanbilllist.lrenewalexpiredate");
            // 每张续期单构建FloatRateCalBean，添加进入利率调整信息List
            FloatRateCalBean floatRate = new FloatRateCalBean();
            floatRate.setFirstAdjust(true);
            // 设置变更利率确定日
            floatRate.setConfirmDate(DateUtils.getLastDay(startDate, rateResetDays));
            floatRate.setStartDate(startDate);
            floatRate.setEndDate(endDate);
            floatRate.setRefrateNum(extBill.getString("loanbilllist.lreferencerate.number"));
            // 重置利率类型，继承借款单属性
            floatRate.setRateAdjustStyle(loanbill.getString("rateadjuststyle"));
            floatRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
            floatRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
            floatRate.setFirstAdjustDate(rateAdjustDate);
            // 分录上的利率符号和利率浮动点
            floatRate.setRateSign(extBill.getString("loanbilllist.lratesign"));
            floatRate.setRateBasePoint(extBill.getBigDecimal("loanbilllist.lratefloatpoint"));
            floatRate.setEndDate(endDate);
            floatRateBizSegmBeans.add(floatRate);
        }
	}

	/**
     * 根据单个调整信息(起始，结束日期)计算利率调整列表，按期限式或周期式处理
     *
     * @param floatRateSegBean
     * @param rateResetDays
     * @param loanBill
     */
    private static List<RateAdjustBean> dealRowAdjustRate(FloatRateCalBean floatRateSegBean, int rateResetDays, DynamicObject loanBill) {
        // Turns one segment into dated rate rows: a starting row, then deadline or cycle rows,
        // then a work-calendar pass over all of them.
        Date effectBeginDate = floatRateSegBean.getStartDate();
        Date endDate = floatRateSegBean.getEndDate();
        Date beginConfirmDate = floatRateSegBean.getConfirmDate();
        // The end confirm date is rateResetDays before the segment end, which bounds where
        // deadline changes are looked for.
        Date endConfirmDate = DateUtils.getLastDay(endDate, rateResetDays);
        // 取确定日前7天至结束日期的参考利率
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), DateUtils.getLastDay(beginConfirmDate, 7),endDate);
        // Market data is fetched from 7 days before the first confirm date, so a rate on or before
        // that date can still be found when the date itself has no quote.
        if (EmptyUtil.isEmpty(rateDatas)) {
            throw new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据", "CfmRateAdjustHelper_0", "tmc-cfm-common", new Object[0]));
        }
        String rateAdjustStyle = floatRateSegBean.getRateAdjustStyle();
        // 获取利率浮动符号：负号就是减，正号就是加
        String rateSign = floatRateSegBean.getRateSign();
        // 获取利率浮动点，除100目的：基本点
        BigDecimal rateFloatPoint = floatRateSegBean.getRateBasePoint();
        // Float points are hundredths of a rate unit: 25 points become 0.250000 at scale 6, so a
        // reference of 3.50 gives 3.75, or 3.25 when the sign is subtract.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        // 如果浮动利率是负号，则利率为参考利率减去浮动利率
        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
            rateFloat = rateFloat.negate();
        }
        // 取作为起点的利率
        BigDecimal firstEffectYearRate = getEffectYearRate(rateDatas, beginConfirmDate, rateFloat);
        // Stops with the same maintenance message when no starting rate is found for the segment.
        if (EmptyUtil.isEmpty(firstEffectYearRate)){
            throw new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据", "CfmRateAdjustHelper_0", "tmc-cfm-common", new Object[0]));
        }
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(16);
        // 首次调整日期
        Date adjustDate = floatRateSegBean.getFirstAdjustDate();
        // Every style adds a starting row except a cycle style whose first cycle date lies before
        // the segment start; that case relies on the cycle dates alone.
        if(!RateAdjustStyleEnum.isCycle(rateAdjustStyle)
        		|| (RateAdjustStyleEnum.isCycle(rateAdjustStyle) && adjustDate.compareTo(effectBeginDate) >= 0)) {
        	// 永续债，对比上下限
        	boolean isPerpetual = isPerpetualBond(loanBill);
        	if(isPerpetual) {
        		// 计算利差
        		DynamicObjectCollection plusEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
        		// A perpetual bond adds the first reset-condition row's plus points only when that
        		// row starts on the segment start, and then clamps the rate to floor and ceiling.
        		if(EmptyUtil.isNoEmpty(plusEntry)) {
        			DynamicObject firstRow = plusEntry.get(0);
        			BigDecimal addPoint = firstRow.getBigDecimal("pluspoint_er");
        			if(effectBeginDate.compareTo(firstRow.getDate("effectdate_er")) == 0) {
        				firstEffectYearRate = firstEffectYearRate.add(addPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP));
        			}
        		}
        		firstEffectYearRate = getRateAfterCompare(loanBill, firstEffectYearRate);
        	}
        	// 设置第一次的利率初始化的利率及起始日期
        	definListAdd(rateAdjustBeanList, new RateAdjustBean(effectBeginDate, beginConfirmDate, firstEffectYearRate));
        }
        
        // Deadline style follows every market-rate change and cycle style resets on calendar
        // cycles; any other style, such as manual, keeps only the starting row.
        if (RateAdjustStyleEnum.isDeadline(rateAdjustStyle)) {
            dealRowAdjustRateByDeadline(rateAdjustBeanList, rateResetDays, beginConfirmDate, endConfirmDate, rateDatas, rateFloat);
        } else if(RateAdjustStyleEnum.isCycle(rateAdjustStyle)) {
            dealRowAdjustRateByCycle(rateAdjustBeanList, floatRateSegBean, rateResetDays, loanBill, endDate, rateDatas, rateFloat);
        }
        // Confirm dates and rates may be recomputed against the contract's work calendar before
        // the rows are returned.
        return updateEffectDateByRateResetAdjustRule(loanBill, rateDatas, rateFloat, rateAdjustBeanList);
    }

    /**
     * Adds one row per cycle date from the first-adjust date through the segment end, each priced
     * at its own confirm date.
     */
    private static void dealRowAdjustRateByCycle(List<RateAdjustBean> rateAdjustBeanList, FloatRateCalBean floatRateSegBean, int rateResetDays, DynamicObject loanBill, Date endDate, Map<Date, BigDecimal> rateDatas, BigDecimal rateFloat) {
        Date rateAdjustDate = floatRateSegBean.getFirstAdjustDate();
        String rateAdjustCycleType = floatRateSegBean.getRateAdjustType();
        int rateAdjustCycle = floatRateSegBean.getRateAdjustCycle();
        // 根据起始调整时间及调整结束时间，调整周期，计算拆分的调整日期
        List<Date> cycleDateList = getCycleDateList(rateAdjustDate, endDate, rateAdjustCycleType, rateAdjustCycle);
        // An empty list means the first-adjust date is after the segment end, so no cycle rows are
        // added.
        if (EmptyUtil.isEmpty(cycleDateList)) {
        	return;
		}
        // 每个周期生效日取其确定日的参考利率
        for (Date effectDate : cycleDateList) {
            Date confirmDate = DateUtils.getLastDay(effectDate, rateResetDays);
            // The rate is the latest reference quote on or before the confirm date plus the signed
            // float.
            BigDecimal confirmCurrRate = getEffectYearRate(rateDatas, confirmDate, rateFloat);
            // 永续债，对比上下限
        	boolean isPerpetual = isPerpetualBond(loanBill);
        	if(isPerpetual) {
        		// Reset-condition rows must have distinct effect dates, since Collectors.toMap
        		// throws on duplicate keys.
        		DynamicObjectCollection resetEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
        		// 计算利差
        		Map<Date, BigDecimal> plusPointMap = resetEntry.stream().collect(Collectors.toMap(r -> r.getDate("effectdate_er"), r -> r.getBigDecimal("pluspoint_er")));
        		// 以历史利率分录最早的生效日期判断是否调整过
        		DynamicObjectCollection rateHistoryEntry = loanBill.getDynamicObjectCollection("ratehistory_entry");
        		Date firstAdjustDay = rateHistoryEntry.stream().map(r -> r.getDate("rh_effectdate")).min(Date::compareTo).orElse(null);
        		// Before the first rate-history effect date, or when there is no history, the
        		// reset row's plus points for that exact date are added and the sum is clamped;
        		// from that date on the rate is only clamped.
        		if(EmptyUtil.isEmpty(firstAdjustDay)) {
        			// 直接取重置分录
        			confirmCurrRate = compareAndGetRate(plusPointMap, effectDate, loanBill, confirmCurrRate);
        		} else {
        			if(effectDate.compareTo(firstAdjustDay) < 0) {
        				// 直接取重置分录
        				confirmCurrRate = compareAndGetRate(plusPointMap, effectDate, loanBill, confirmCurrRate);
        			} else {
        				confirmCurrRate = getRateAfterCompare(loanBill, confirmCurrRate);
        			}
        		}
        	}
            // A cycle date equal to the starting row's date replaces it, because definListAdd
            // keeps one row per effect date.
            definListAdd(rateAdjustBeanList, new RateAdjustBean(effectDate, confirmDate, confirmCurrRate));
        }
    }

    /**
     * 根据起始调整时间及调整结束时间，调整周期，计算拆分的调整日期
     * @param beginDate
     * @param endDate
     * @param rateAdjustCycleType
     * @param rateAdjustCycle
     * @return cycleDateList 日期List
     */
    public static List<Date> getCycleDateList(Date beginDate, Date endDate, String rateAdjustCycleType, int rateAdjustCycle) {
    	// 起始时间晚于结束时间，返回空列表
        if (beginDate.after(endDate)) {
            // A begin date after the end date gives an immutable empty list.
            return Collections.EMPTY_LIST;
        }
        RateAdjustCycleTypeEnum cycleTypeEnum = RateAdjustCycleTypeEnum.getByValue(rateAdjustCycleType);
        // An unknown cycle type, or a cycle that counts as empty, gives just the begin date, so
        // the schedule never resets.
        if (cycleTypeEnum == null || EmptyUtil.isEmpty(rateAdjustCycle)) {
            return Collections.singletonList(beginDate);
        } else {
            // 如果调整方式为周期式，同时根据调整周期类型和调整周期，拆分利率调整期间
            switch (cycleTypeEnum) {
                case D:
                    return getDayCycList(beginDate, endDate, rateAdjustCycle); //天
                case W:
                    return getWeekCycList(beginDate, endDate, rateAdjustCycle);//周
                case M:
                    return getMonthCycList(beginDate, endDate, rateAdjustCycle);//月
            }
        }
        // Reached for cycle types without a case above, which are treated like an unknown cycle.
        return Collections.singletonList(beginDate);

    }

    /**
     * Adds a row each time the reference rate changes strictly between the two confirm dates.
     */
    private static void dealRowAdjustRateByDeadline(List<RateAdjustBean> rateAdjustBeanList, int rateResetDays,
    		Date beginConfirmDate, Date endConfirmDate, Map<Date, BigDecimal> rateDatas, BigDecimal rateFloat) {
    	// The TreeMap orders the quotes by date so changes are found in time order; quotes on the
    	// boundary confirm dates are left out.
    	Map<Date, BigDecimal> deadLineRates = new TreeMap<>(Date::compareTo);
        for (Map.Entry<Date, BigDecimal> entry : rateDatas.entrySet()) {
        	Date key = entry.getKey();
        	if (key.compareTo(beginConfirmDate) > 0 && key.compareTo(endConfirmDate) < 0) {
        		deadLineRates.put(key, entry.getValue());
        	}
		}
        if (EmptyUtil.isEmpty(deadLineRates)) {
            return;
        }
        // 取首次利率对应的参考利率（去掉浮动利率）
        BigDecimal tempRate = rateAdjustBeanList.get(0).getYearRate().subtract(rateFloat);
        // For example, a starting reference of 3.50 followed by quotes 3.50, 3.50 and 3.45 gives
        // one new row, effective rateResetDays after the 3.45 quote's date, at 3.45 plus the
        // float.
        for (Map.Entry<Date, BigDecimal> entry : deadLineRates.entrySet()) {
        	// 利率变化时作为调整点
            if (entry.getValue().compareTo(tempRate) != 0) {
                tempRate = entry.getValue();
                Date confirmDate = entry.getKey();
                // 生效日为确定日后推重置天数
                Date effectDate = DateUtils.getNextDay(confirmDate, rateResetDays);
                definListAdd(rateAdjustBeanList, new RateAdjustBean(effectDate, confirmDate, tempRate.add(rateFloat)));
            }
        }
    }

    /**
     * Keeps at most one row per effect date: rows already on the new row's date are removed first,
     * so the row added last wins.
     */
    private static void definListAdd(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj) {
    	if(EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
    		List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream().filter(o -> o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0).collect(Collectors.toList());
    		if(EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
    			rateAdjustBeanList.removeAll(theSameRateAdjusts);
    		}
    	}
    	rateAdjustBeanList.add(needAddObj);
    }
    
    /**
     * Bond variant of definListAdd: once the list has rows, a row effective before startDate is
     * silently dropped; the first row is always accepted.
     */
    private static void definListAdd4Bond(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj, Date startDate) {
    	if(EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
    		// 生效日早于本段开始日期的利率不插入
    		if(startDate.compareTo(needAddObj.getEffectDate()) <= 0) {
    			List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream().filter(o -> o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0).collect(Collectors.toList());
        		if(EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
        			rateAdjustBeanList.removeAll(theSameRateAdjusts);
        		}
        		rateAdjustBeanList.add(needAddObj);
    		}
    	} else {
    		rateAdjustBeanList.add(needAddObj);
    	}
    }
    
    /** 单据上的利率 = 参考利率加上浮动利率 */
    public static BigDecimal getLoanDateYearRate(DynamicObject loanBill, Date loanDate ) {
    	// Returns zero when the loan has no reference rate or no date, or when the market has no
    	// quote for that single day.
    	DynamicObject refindex = loanBill.getDynamicObject("referencerate");
        if (EmptyUtil.isNoEmpty(refindex) && EmptyUtil.isNoEmpty(loanDate)) {
            Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(refindex.getString("number"), loanDate,loanDate);
            if (EmptyUtil.isEmpty(rateDatas) || rateDatas.size() == 0) {
                return BigDecimal.ZERO;
            }
            String rateSign = loanBill.getString("ratesign");
            BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
            BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
            if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)){
                rateFloat = rateFloat.negate();
            }
            // Takes the first quote returned for the one-day window and adds the signed float, for
            // example 3.10 plus 20 points gives 3.30.
            return rateDatas.values().stream().findFirst().get().add(rateFloat);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 判断借款单是否符合利率调整的条件
     * 1、非变卖提款单
     * 2、调整方式为手工
     * 3、利率类型为浮动
     * 4、非结算中心提款单
     *
     * @param loanBillDo
     * @return true 可以进行利率调整， false 不可以进行利率调整
     */
    public static boolean isCanRateAdjustOp(DynamicObject loanBillDo) {
        // 未保存状态，不能利率调整
        if (!loanBillDo.getDataEntityState().getFromDatabase()) {
            // A bill not yet loaded from the database is never eligible.
            return false;
        }
        List<String> errorList = validCanRateAdjustOp(loanBillDo);
        // Eligible only when validation returns no messages.
        if (CollectionUtils.isEmpty(errorList) && errorList.size() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 具体判断
     *
     * @param loanBillDo
     * @return
     */
    public static List<String> validCanRateAdjustOp(DynamicObject loanBillDo) {
        // Error texts come from a resource chosen by the bill's data source, so the wording
        // differs between loans, financing and investment.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDo.getString("datasource"));
        // 结算中心提款单，不允许变更利率
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(loanBillDo.getString("creditortype"))) {
            // Settlement-centre and close-out draws stop with a single message; the later checks
            // run only when neither applies, and their messages accumulate.
            return Collections.singletonList(bizResource.getCreditorAdjustVolidError());
        }
        // 变卖提款单，不允许变更利率
        if (DrawTypeEnum.CLOSEOUT.getValue().equals(loanBillDo.getString("drawtype"))) {
            return Collections.singletonList(bizResource.getAdjustOpVolidError());
        }
        // The remaining messages accumulate, so a bill can fail both the rate-kind check and the
        // downstream-bill check.
        List<String> errorMsg = new ArrayList<>(16);
        // 利率类型不为浮动、利率调整方式不为手工时，不允许变更利率
        if (!InterestTypeEnum.FLOAT.getValue().equals(loanBillDo.getString("interesttype"))
                || !RateAdjustStyleEnum.HAND.getValue().equals(loanBillDo.getString("rateadjuststyle"))) {
            // 如果是债券提款单需要自定义
            if (LoanTypeEnum.isBond(loanBillDo.getString("loantype"))) {
                errorMsg.add(bizResource.getBondAdjustVolidError());
            } else {
                errorMsg.add(bizResource.getAdjustVolidError());
            }
        }
        // 已被利息单、利息预提单使用，不允许变更利率
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("cfm_loanbill", new Long[]{loanBillDo.getLong("id")});
        if (!EmptyUtil.isEmpty(targetBills) && targetBills.size() > 0) {
            errorMsg.addAll(dealTargetBill(targetBills, "cfm_interestbill"));
            errorMsg.addAll(dealTargetBill(targetBills, "cfm_preinterestbill"));
        }
        return errorMsg;
    }

    /**
     * 处理下游单据的状态
     * @param targetBills 下游单据的ID【实体标识，id】
     * @param entityCode 实体标识
     * @return  错误消息
     */
    private static List<String> dealTargetBill(Map<String, HashSet<Long>> targetBills, String entityCode) {
        // 获取利息单的id
        List<Long> interestIds = targetBills.entrySet().stream().filter(o -> entityCode.equalsIgnoreCase(o.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList());
        // A message is produced only if at least one downstream bill of this entity is past saved
        // status; bills still in draft do not block.
        if (!CollectionUtils.isEmpty(interestIds) && interestIds.size() > 0){
            // 提款单可能会被多个利息单引用，所以需要对利息单状态
            DynamicObject[] interestbillDOs = TmcDataServiceHelper.load(interestIds.toArray(), MetadataServiceHelper.getDataEntityType(entityCode));
            long count = Arrays.stream(interestbillDOs).filter(o -> !BillStatusEnum.SAVE.getValue().equalsIgnoreCase((o.getString("billstatus")))).count();
            if (count > 0){
                String entityName = ResManager.loadKDString("利息单", "CfmRateAdjustHelper_4", "tmc-cfm-common");
                // The label follows the first loaded bill: invest data source reads as an
                // interest-receipt bill, and the pre-interest entity always reads as an accrual
                // bill.
                String dataSource = interestbillDOs[0].getString("datasource");
                if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
                    entityName = ResManager.loadKDString("收息单", "CfmRateAdjustHelper_7", "tmc-cfm-common");
                }
                if ("cfm_preinterestbill".equalsIgnoreCase(entityCode)){
                    entityName = ResManager.loadKDString("利息预提单", "CfmRateAdjustHelper_5", "tmc-cfm-common");
                }
                return Collections.singletonList(String.format(ResManager.loadKDString("该利率重置记录已被%s使用，不能进行利率重置操作", "CfmRateAdjustHelper_23", "tmc-cfm-common"), entityName));
            }
        }
        // An immutable empty list marks no blocking bills for this entity.
        return Collections.EMPTY_LIST;
    }

    /**
     * Looks up the latest quote on or before the date and adds the float; with no such quote it
     * returns plain zero, without the float added.
     */
    private static BigDecimal getEffectYearRate(Map<Date, BigDecimal> refRates, Date effectDate, BigDecimal rateFloat){
        // The AtomicReference only lets the lambda write the result; no threads are involved.
        AtomicReference<BigDecimal> rate = new AtomicReference<>(BigDecimal.ZERO);
        // 取不晚于该日期的最近一天的参考利率加浮动利率
        refRates.entrySet().stream().filter(o -> o.getKey().compareTo(effectDate) <= 0)
                .max(Comparator.comparing(Map.Entry::getKey)).ifPresent(o -> rate.set(o.getValue().add(rateFloat)));
        return rate.get();
    }

    /**
     * 通过开始日期，结束日期，计算月周期
     * @param startDate
     * @param endDate
     * @param monthCycle
     * @return
     */
    public static List<Date> getMonthCycList(Date startDate, Date endDate, int monthCycle) {
        // A month cycle that counts as empty returns an empty list, unlike getCycleDateList, which
        // returns the begin date for an empty cycle.
        List<Date> cycleDateList = new ArrayList<>(10);
        if (EmptyUtil.isEmpty(monthCycle)){
            return cycleDateList;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // The original day of month is remembered so that short months do not pull later dates
        // back permanently.
        int dateNum = cal.get(Calendar.DATE);
        // The end date is inclusive, so a cycle date falling exactly on it is kept.
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            cal.add(Calendar.MONTH, monthCycle);
            int actualMaximum = cal.getActualMaximum(Calendar.DATE);

            // Clamps to the month's last day when it has fewer days than the original: starting on
            // the 31st with cycle 1 gives the 31st, then the 30th of a 30-day month, then the 31st
            // again.
            if (actualMaximum < dateNum){
                cal.set(Calendar.DATE, actualMaximum);
            }else{
                cal.set(Calendar.DATE, dateNum);
            }

            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * 通过开始日期，结束日期，计算周周期
     * @param startDate
     * @param endDate
     * @param weekCycle
     * @return
     */
    private static List<Date> getWeekCycList(Date startDate, Date endDate, int weekCycle) {
        List<Date> cycleDateList = new ArrayList<>(10);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            // Raising WEEK_OF_MONTH on the default lenient calendar rolls over month ends, which
            // moves the date forward by weekCycle whole weeks on the same weekday.
            cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) + weekCycle);
            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * 通过开始日期，结束日期，计算每隔多少天
     * @param startDate
     * @param endDate
     * @param dayCycle
     * @return
     */
    private static List<Date> getDayCycList(Date startDate, Date endDate, int dayCycle) {
        List<Date> cycleDateList = new ArrayList<>(10);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        while (startDate.compareTo(endDate) <= 0) {
            cycleDateList.add(startDate);
            // Adds dayCycle days on the calendar each round; the end date is inclusive.
            cal.add(Calendar.DATE, dayCycle);
            startDate = cal.getTime();
        }
        return cycleDateList;
    }

    /**
     * Rebuilds the reset-condition rows with one row per schedule row, setting only seq and effect
     * date, so any plus points held before are lost.
     */
    public static void autoFillResetConditionEntry(DynamicObject loanBill) {
    	DynamicObjectCollection resetConEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
    	DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
    	resetConEntry.clear();
    	int seq = 1;
    	for(DynamicObject row : rateAdjustEntry) {
    		DynamicObject resetConEntryDo = resetConEntry.addNew();
    		resetConEntryDo.set("seq", seq++);
    		resetConEntryDo.set("effectdate_er", row.getDate("ra_effectdate"));
    	}
    	// 约定利率且没有利率调整分录时，插入一行重置条件分录
    	if(!StringUtils.equals(InterestTypeEnum.AGREE.getValue(), loanBill.getString("interesttype"))
    			|| EmptyUtil.isNoEmpty(rateAdjustEntry)) {
    		return;
    	}
    	buildOneRow(loanBill, resetConEntry);
	}

	/**
	 * Expects an empty collection, since the row is given seq 1; both bizdate and startintdate
	 * must be set.
	 */
	public static void buildOneRow(DynamicObject loanBill, DynamicObjectCollection resetConEntry) {
		// 生效日期取计息开始日与业务日期中较早者
    	Date bizDate = loanBill.getDate("bizdate");
    	Date startIntDate = loanBill.getDate("startintdate");
    	// The effect date is the earlier of the interest start date and the bill date.
    	startIntDate = startIntDate.before(bizDate) ? startIntDate : bizDate;
    	DynamicObject resetConEntryDo = resetConEntry.addNew();
		resetConEntryDo.set("seq", 1);
		resetConEntryDo.set("effectdate_er", startIntDate);
	}

	/** 按利率跳升周期拆分借款期间的日期 */
    public static List<Date> getDateRange(IDataModel model) {
    	// Spans the earlier of interest start and bill date up to expiry; with no expiry the
    	// common maximum date is used.
    	Date startDate = (Date)model.getValue("startintdate");
    	Date loanDate = (Date)model.getValue("bizdate");
    	startDate = EmptyUtil.isNoEmpty(loanDate) && loanDate.before(startDate) ? loanDate : startDate;
    	Date endDate = (Date)model.getValue("expiredate");
    	if(EmptyUtil.isEmpty(endDate)) {
    		endDate = DateUtils.getCommonMaxDate();
    	}
    	String cycleType = (String)model.getValue("ratejumpcyclekey");
    	Integer cycleVal = (Integer)model.getValue("ratejumpcycleval");
    	// The jump cycle value is unboxed here, so the model must hold a value for it.
    	return getCycleDateList(startDate, endDate, cycleType, cycleVal);
	}

	/**
	 * Builds one field map per date with plus points growing linearly: row i gets i times the jump
	 * step, and row 0 always gets 0.
	 */
	public static List<Map<String, Object>> buildEntryFields(IDataModel model, List<Date> list) {
		List<Map<String, Object>> fieldList = new ArrayList<>(list.size());
		BigDecimal dif = (BigDecimal)model.getValue("ratejumpperpoint");
		for(int i = 0; i < list.size(); i++) {
			Map<String, Object> fieldMap =  new HashMap<>(2);
			Date effectDate = list.get(i);
			fieldMap.put("effectdate_er", effectDate);
			BigDecimal plusPoint = dif.multiply(BigDecimal.valueOf(i));
			if(i > 0) {
				// 一、利差不能超过上下限
				// 1、取上限封顶利差
				BigDecimal rateCeil = (BigDecimal)model.getValue("rateceil");
				BigDecimal loanRate = (BigDecimal)model.getValue("loanrate");
				if(!EmptyUtil.isAnyoneEmpty(rateCeil, loanRate)) {
					// The ceiling cap is expressed in points: with loan rate 4.00, ceiling 4.25
					// and step 10, rows get 0, 10, 20, then 25 instead of 30.
					BigDecimal tempVal = rateCeil.subtract(loanRate).multiply(Constants.ONE_HUNDRED);
					plusPoint = plusPoint.compareTo(tempVal) <= 0 ? plusPoint : tempVal;
				}
				// 2、取下限兜底利差
				BigDecimal rateFloor = (BigDecimal)model.getValue("ratefloor");
				if(!EmptyUtil.isAnyoneEmpty(rateFloor, loanRate)) {
					// The floor is applied after the ceiling, so when the two conflict the floor's
					// value is kept.
					BigDecimal tempVal = rateFloor.subtract(loanRate).multiply(Constants.ONE_HUNDRED);
					plusPoint = plusPoint.compareTo(tempVal) >= 0 ? plusPoint : tempVal;
				}
			}
			fieldMap.put("pluspoint_er", plusPoint);
			fieldList.add(fieldMap);
		}
		return fieldList;
	}

	/**
	 * Writes a perpetual bond's opening rows: the clamped base rate at the start date, then one
	 * clamped row per reset condition before the first adjustment.
	 */
	private static void buildRateAdjustEntry(List<RateAdjustBean> rateAdjustBeanList, DynamicObject loanbill, Date actStartDate, Date firstAdjustDay, BigDecimal preAdjustRate) {
		DynamicObjectCollection resetEntry = loanbill.getDynamicObjectCollection("condition_entry_er");
		// 基准利率
		BigDecimal rate = preAdjustRate != null ? preAdjustRate: loanbill.getBigDecimal("loanrate");
		// 与上下限对比后，计算当前利率
		BigDecimal comparedRate = getRateAfterCompare(loanbill, rate);
		definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartDate, actStartDate, comparedRate));
		// 计算利差
		Map<Date, BigDecimal> resetMap = resetEntry.stream().collect(Collectors.toMap(r -> r.getDate("effectdate_er"), r -> r.getBigDecimal("pluspoint_er")));
		// The TreeSet orders condition dates ascending so the loop can stop at the first date on
		// or after firstAdjustDay; a null firstAdjustDay means every condition row is used.
		TreeSet<Date> newSet = new TreeSet<>(Date::compareTo);
		newSet.addAll(resetMap.keySet());
		// 按生效日期顺序处理首次调整前的利差
		Iterator<Date> ite = newSet.iterator();
		while(ite.hasNext()) {
			Date effectDate = ite.next();
			if(EmptyUtil.isNoEmpty(firstAdjustDay) && effectDate.compareTo(firstAdjustDay) >= 0) {
				break;
			}
			// Plus points are divided by 100 at scale 10: base 4.00 with 50 points gives 4.50,
			// clamped to the bounds; a condition on the start date replaces the start row.
			BigDecimal plusPoint = resetMap.getOrDefault(effectDate, BigDecimal.ZERO).divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
			BigDecimal finalRate = getRateAfterCompare(loanbill, rate.add(plusPoint));
			definListAdd(rateAdjustBeanList, new RateAdjustBean(effectDate, effectDate, finalRate));
		}
	}

	/**
	 * Counts the contract's audited bond loan bills whose plus-point flag is set.
	 */
	public static long getLoanBondBillNum(long selectedId) {
		QFilter contractFilter = new QFilter("loancontractbill", "=", selectedId);
		contractFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		DynamicObjectCollection loanBillCols = QueryServiceHelper.query("cfm_loanbill_bond", "issetpluspoint", contractFilter.toArray());
		return loanBillCols.stream().filter( r -> r.getBoolean("issetpluspoint")).count();
	}

	public static boolean isPerpetualBond(DynamicObject loanbill) {
		boolean isPerpetual = false;
		// Only cfm_loanbill_bond objects can be perpetual; every other type returns false.
		if(!StringUtils.equals("cfm_loanbill_bond", loanbill.getDynamicObjectType().getName())) {
			return isPerpetual;
		}
		// A missing financial product gives false.
		Optional<Boolean> perpetualbondOpt = Optional.ofNullable(loanbill.getDynamicObject("finproduct"))
				.map(r -> r.getBoolean("perpetualbond"));
		if(perpetualbondOpt.isPresent()) {
			isPerpetual = perpetualbondOpt.get();
		}
		return isPerpetual;
	}

	public static BigDecimal compareAndGetRate(Map<Date, BigDecimal> plusPointMap, Date effectDate, DynamicObject loanBill, BigDecimal confirmCurrRate) {
		// Plus points apply only on an exact effect-date match, otherwise 0: rate 3.80 with 50
		// points gives 4.30, which a ceiling of 4.20 brings down to 4.20.
		BigDecimal addRate = plusPointMap.getOrDefault(effectDate, BigDecimal.ZERO).divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
		// 当前利率 = 实际利率（参考利率加浮动利率） + 利差
		confirmCurrRate = confirmCurrRate.add(addRate);
		// 与上下限对比后，计算当前利率
		return getRateAfterCompare(loanBill, confirmCurrRate);
	}

	/**
	 * The floor is applied first, then the ceiling, so when the floor is above the ceiling the
	 * result is the ceiling; each bound is applied only when set.
	 */
	public static BigDecimal getRateAfterCompare(DynamicObject loanBill, BigDecimal confirmCurrRate) {
		BigDecimal rateFloor = loanBill.getBigDecimal("ratefloor");
		if(EmptyUtil.isNoEmpty(rateFloor)) {
			confirmCurrRate = confirmCurrRate.compareTo(rateFloor) >= 0 ? confirmCurrRate : rateFloor; 
		}
		BigDecimal rateCeil = loanBill.getBigDecimal("rateceil");
		if(EmptyUtil.isNoEmpty(rateCeil)) {
			confirmCurrRate = confirmCurrRate.compareTo(rateCeil) <= 0 ? confirmCurrRate : rateCeil; 
		}
		return confirmCurrRate;
	}

	/**
	 * Same rebuild as autoFillResetConditionEntry, without the agreed-rate fallback row, and the
	 * loan bill is saved right away.
	 */
	public static void reInsertResetConditionEntry(DynamicObject loanBill) {
		DynamicObjectCollection resetConEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
    	DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
    	resetConEntry.clear();
    	int seq = 1;
    	for(DynamicObject row : rateAdjustEntry) {
    		DynamicObject resetConEntryDo = resetConEntry.addNew();
    		resetConEntryDo.set("seq", seq++);
    		resetConEntryDo.set("effectdate_er", row.getDate("ra_effectdate"));
    	}
    	SaveServiceHelper.save(new DynamicObject[]{loanBill});
	}
	
	/**
	 * 按利率重置节假日调整规则或SOFR重置天数，更新利率确定日并重新计算利率
	 * @param loanBill
	 * @param rateDatas
	 * @param rateFloat
	 * @param rateAdjustList
	 * @return
	 */
	private static List<RateAdjustBean> updateEffectDateByRateResetAdjustRule(DynamicObject loanBill, Map<Date, BigDecimal> rateDatas,
			BigDecimal rateFloat, List<RateAdjustBean> rateAdjustList) {
		// 获取合同上的工作日历
		DynamicObject srcBill = loanBill.getDynamicObject("loancontractbill");
		// Without a contract, or without a work calendar on it, the rows are returned unchanged.
		if(srcBill == null) {
			return rateAdjustList;
		}
		DynamicObjectCollection workCalendars = srcBill.getDynamicObjectCollection("workcalendar");
		if (EmptyUtil.isEmpty(workCalendars)) {
            return rateAdjustList;
        }
		// 是否SOFR利率
		boolean isSofr = false;
		// 重置天数
		int rateResetDays = 0;
		// 从生产要素取SOFR标识和重置天数
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        if (productFactory != null) {
            isSofr = productFactory.getBoolean("issofrrate");
            rateResetDays = productFactory.getInt("rateresetdays");
        }
		
		String rateResetRule = srcBill.getString("rateresetadjustrule");
		boolean isNoAdjust = EmptyUtil.isBlank(rateResetRule) || AdjustMethodEnum.no_adjust.getValue().equals(rateResetRule);
		// 如果不需要利率重置调整规则并且不是SOFR，则不需要处理
		if(!(isSofr && rateResetDays > 0) && isNoAdjust) {
			return rateAdjustList;
		}
		logger.info("利率重置节假日规则前利率: {}", SerializationUtils.toJsonString(rateAdjustList));
		// The stored rule must equal an AdjustMethodEnum constant name, since valueOf throws
		// otherwise; it is null only for a blank rule, and that case can only reach the SOFR
		// branch.
		AdjustMethodEnum adjustMethod = EmptyUtil.isBlank(rateResetRule) ? null : AdjustMethodEnum.valueOf(rateResetRule);
		// 永续债，重取利率后同样加利差（首次调整前）并对比上下限
		boolean isPerpetual = isPerpetualBond(loanBill);
		// Perpetual bonds repeat the plus-point and clamping logic of the cycle rows, because the
		// rates are priced again here.
		Map<Date, BigDecimal> plusPointMap = isPerpetual ? loanBill.getDynamicObjectCollection("condition_entry_er").stream()
				.collect(Collectors.toMap(r -> r.getDate("effectdate_er"), r -> r.getBigDecimal("pluspoint_er"))) : null;
		Date firstAdjustDay = isPerpetual ? loanBill.getDynamicObjectCollection("ratehistory_entry").stream()
				.map(r -> r.getDate("rh_effectdate")).min(Date::compareTo).orElse(null) : null;
		for(RateAdjustBean rateAdjustBean : rateAdjustList) {
			Date effectDate = rateAdjustBean.getEffectDate();
			// 利率确定日
			Date confirmDate;
			// SOFR按工作日倒推重置天数
			if(isSofr && rateResetDays > 0) {
				// SOFR counts reset days back in working days only; other rules step back in
				// calendar days, then move the date onto a working day by the rule.
				confirmDate = getConfirmDateByRateRestDays(workCalendars, rateResetDays, effectDate);
			} else {
				confirmDate = DateUtils.getLastDay(effectDate, rateResetDays);
				confirmDate = TermHelper.callAdjustSettleDate(workCalendars, confirmDate, adjustMethod);
			}
			
			// Rows are changed in place, so the returned list is the same list object that was
			// passed in.
			rateAdjustBean.setConfirmDate(confirmDate);
			// Prices come from the segment's market window; a confirm date with no quote on or
			// before it gives zero.
			BigDecimal yearRate = getEffectYearRate(rateDatas, confirmDate, rateFloat);
			if(isPerpetual) {
				yearRate = EmptyUtil.isEmpty(firstAdjustDay) || effectDate.compareTo(firstAdjustDay) < 0
						? compareAndGetRate(plusPointMap, effectDate, loanBill, yearRate) : getRateAfterCompare(loanBill, yearRate);
			}
			rateAdjustBean.setYearRate(yearRate);
		}
		logger.info("利率重置节假日规则后利率: {}", SerializationUtils.toJsonString(rateAdjustList));
		return rateAdjustList;
	}

	/**
	 * @description 从生效日按工作日倒推重置天数，获取利率确定日
	 * @param workCalendars 工作日历
	 * @param rateResetDays 重置天数
	 * @param confirmDate 生效日期
	 * @return 利率确定日
	 */
	public static Date getConfirmDateByRateRestDays(DynamicObjectCollection workCalendars, int rateResetDays, Date confirmDate){
		// Steps back one calendar day at a time and counts only working days, never counting the
		// start date itself. With weekends marked non-working and 2 reset days, a Monday effect
		// date gives the Thursday before it. Zero or fewer reset days return the input date.
		int resetDays = rateResetDays;
		while (resetDays > 0) {
			confirmDate = DateUtils.getLastDay(confirmDate, 1);
			// 只计工作日
			if(WorkCalendarHelper.isWorkDay(workCalendars, confirmDate)) {
				resetDays--;
			}
		}
		return confirmDate;
	}
}
