/*
 * Checks initial loan bills before they are saved, adding one message per broken rule to each data
 * entity instead of stopping at the first. getSelector extends the parent's field list with the
 * header, loan-entry and fee-detail fields the checks read. For each bill, validate checks
 * fee-detail counterparties first. It then looks up the stored status and stops checking bills
 * already stored as initialized. Next come header dates, interest and extension rules, and finally
 * validateLoanEntry, which walks each loan entry and its expected repayment rows. Message texts
 * come from a resource object chosen by the bill's datasource value.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 保存校验
 */
public class InitBillSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Returns the parent's selector list extended with the header, loan-entry and fee-detail field
     * names that the checks in this class read.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("ratesign");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustdate");
        selector.add("rateadjustcycletype");
        selector.add("rateadjustcycle");
        selector.add("creditortype");
        selector.add("repaymentway");
        selector.add("settleintmode");
        selector.add("basis");
        selector.add("stageplan");
        selector.add("interestsettledplan");
        selector.add("floatingratio");
        selector.add("islimitclause");
        selector.add("limitclauseexplain");
        selector.add("isextend");
        selector.add("protocolno");
        selector.add("renewaldate");
        selector.add("renewalexpiredate");
        selector.add("renewalinteresttype");
        selector.add("renewalinterestrate");
        selector.add("exreferencerate");
        selector.add("exratesign");
        selector.add("exratefloatpoint");
        selector.add("exrateadjuststyle");
        selector.add("exrateadjustcycletype");
        selector.add("exrateadjustcycle");
        selector.add("initstatus");
        selector.add("lendernature");
        selector.add("creditorg");
        selector.add("interesttype");
        selector.add("interestrate");
        selector.add("isclientloan");
        selector.add("clientorg");
        selector.add("repaymentway");
        selector.add("stageplan");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("interesttype");
        selector.add("rateadjuststyle");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustdate");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("datasource");
        selector.add("rateadjustcycle");
        selector.add("renewalinteresttype");

        selector.add("loanentry");
        selector.add("loanentry.creditamount"); // 可用额度
        selector.add("loanentry.creditlimit");
        selector.add("loanentry.loanratesign");
        selector.add("loanentry.loanratefloatpoint");
        selector.add("loanentry.loanrateadjuststyle");

        // The fee-detail grid and its counterparty type, counterparty and text columns are read by
        // validateFeeInfo; the lfee names below are the same columns of the fee grid nested in
        // each loan entry.
        selector.add("feedetail");
        selector.add("feeoppunittype");
        selector.add("feeoppunit");
        selector.add("feeoppunittext");

        selector.add("loan_feedetail");
        selector.add("lfeeoppunittype");
        selector.add("lfeeoppunit");
        selector.add("lfeeoppunittext");
        return selector;
    }

    /**
     * Each entity is checked on its own, and every failed rule adds its own message, so one bill
     * can collect many messages; only the initialized-status check ends the checks early for a
     * bill.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject initBill = dataEntity.getDataEntity();
            // Fee counterparties are checked before the stored-status lookup, so their messages
            // are added even for a bill that is then rejected as already initialized.
            validateFeeInfo(dataEntity, initBill);
            // Every later message text for this bill comes from this resource, chosen by the
            // bill's datasource value.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
            // 已初始化的单据不允许保存
            if (TmcDataServiceHelper.isFromDatabase(dataEntity)){
                // The status is read from the stored record rather than from the incoming entity,
                // so the check follows what is already stored, not the value being saved.
                Long pkId = (Long) initBill.getPkValue();
                DynamicObject initDb = TmcDataServiceHelper.loadSingle(pkId,"cfm_initbill","initstatus");
                String initStatus = initDb.getString("initstatus");
                if (InitStatusEnum.INITED.getValue().equals(initStatus)){
                    addErrorMessage(dataEntity,bizResource.getInbSaveInited());
                    // Skips every remaining check for this bill, so it gets only this message plus
                    // any fee-detail messages added above.
                    continue;
                }
            }

            // 勾选委托贷款时，委托单位必录
            if (initBill.getBoolean("isclientloan") && EmptyUtil.isEmpty(initBill.getDynamicObject("clientorg"))) {
                addErrorMessage(dataEntity, bizResource.getCbClientorgNotNull());
            }

            // 贷款行性质为集团内时，贷款行不能为单据所属组织
            String lendernature = initBill.getString("lendernature");
            if (StringUtils.equals(lendernature, LenderNatureEnum.INGROUP.getValue())) {
                // When no creditor id is set the comparison is skipped; otherwise a creditor equal
                // to the primary key of the bill's own organization is rejected.
                Long loanOrgId = initBill.getLong("creditor");
                if (EmptyUtil.isNoEmpty(loanOrgId)) {
                    DynamicObject org = initBill.getDynamicObject("org");
                    if (org.getPkValue().equals(loanOrgId)) {
                        addErrorMessage(dataEntity, bizResource.getInbLoanorgSame());
                    }
                }
            }

            Date startDate, endDate, signDate;
            startDate = initBill.getDate("startdate");
            endDate = initBill.getDate("enddate");
            // bizdate is held as signDate and is used only in the start-date comparison below.
            signDate = initBill.getDate("bizdate");

            // Missing start and end dates are reported separately; the range checks below run only
            // when both dates of a pair are present, so a missing date never also produces a range
            // message.
            if (startDate == null) {
                addErrorMessage(dataEntity, bizResource.getInbStartdateNotNull());
            }
            if (endDate == null) {
                addErrorMessage(dataEntity, bizResource.getInbEnddateNotNull());
            }
            if (startDate != null && endDate != null) {
                // An end date is rejected when the day difference from the start date is 1 or
                // less, the threshold used for the "must be later" rules in this class, while "not
                // earlier" rules reject only results below 1.
                int diffDays = DateUtils.getDiffDays(startDate, endDate);
                if (diffDays <= 1) {
                    addErrorMessage(dataEntity, bizResource.getCbEnddateMin());
                }
            }
            if (startDate != null && signDate != null) {
                // Subtracting 1 and testing for a negative value rejects exactly the results below
                // 1, so this is the "not earlier" threshold: the start date may not come before
                // signDate.
                int diffDays = DateUtils.getDiffDays(signDate, startDate) - 1;
                if (diffDays < 0) {
                    addErrorMessage(dataEntity, bizResource.getCbSigndateMin());
                }
            }
            boolean isLimitClause = initBill.getBoolean("islimitclause");
            String limitClauseExplain = initBill.getString("limitclauseexplain");
            // Ticking the limit-clause flag requires an explanation that is not blank.
            if (isLimitClause && StringUtils.isBlank(limitClauseExplain)) {
                addErrorMessage(dataEntity, bizResource.getCbIslimitCheck());
            }

            // 利率信息

            String interestType = initBill.getString("interesttype");
            // Fixed and agreed rate types need a rate value; only null is rejected, so a rate of
            // zero passes here.
            if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
                BigDecimal interestrate = initBill.getBigDecimal("interestrate");
                if (null == interestrate) {
                    addErrorMessage(dataEntity, bizResource.getCbIntereStrateNotNull());
                }
            }
            // Floating rates need an adjustment style and a reference rate; cyclic adjustment also
            // needs an adjustment date before the end date, plus a cycle and a cycle type.
            if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                if (EmptyUtil.isEmpty(initBill.getString("rateadjuststyle"))) {
                    addErrorMessage(dataEntity, bizResource.getRateAdjustStyleNotNull());
                }
                if (EmptyUtil.isEmpty(initBill.getDynamicObject("referencerate"))) {
                    addErrorMessage(dataEntity, bizResource.getReferenceRateNotNull());
                }
                if (RateAdjustStyleEnum.CYCLE.getValue().equals(initBill.getString("rateadjuststyle"))) {
                    Date rateAdjustDate = initBill.getDate("rateadjustdate");
                    if (EmptyUtil.isEmpty(rateAdjustDate)) {
                        addErrorMessage(dataEntity, bizResource.getRateadjustDateNotNull());
                    } else {
                        // 利率调整日范围
                        if (endDate != null && rateAdjustDate.compareTo(endDate) >= 0) {
                            addErrorMessage(dataEntity, bizResource.getRateadjustDateRange());
                        }
                    }
                    if (EmptyUtil.isEmpty(initBill.get("rateadjustcycle"))) {
                        addErrorMessage(dataEntity, bizResource.getRateAdjustCycleNotNull());
                    }
                    if (EmptyUtil.isEmpty(initBill.get("rateadjustcycletype"))) {
                        addErrorMessage(dataEntity, bizResource.getRateAdjustCycleTypeNotNull());
                    }
                }

                // 提款分录按各自的利率调整方式校验
                DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
                for (DynamicObject loan : loanEntry) {
                    String entryLoanRateAdjustStyle = loan.getString("loanrateadjuststyle");
                    if (EmptyUtil.isEmpty(entryLoanRateAdjustStyle)) {
                        addErrorMessage(dataEntity, bizResource.initBillRateloanrateadjuststyleCanNotNull());
                    }
                    if (RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("loanrateadjuststyle"))) {
                        Date rateAdjustDate = loan.getDate("loanrateadjustdate");
                        if (EmptyUtil.isEmpty(rateAdjustDate)) {
                            addErrorMessage(dataEntity, bizResource.getRateadjustDateNotNull());
                            // Without an adjustment date, the range and cycle checks for this
                            // entry are skipped and the loop moves on to the next entry.
                            continue;
                        }
                        // 利率调整日范围
                        Date loanEndDate = loan.getDate("expiredate");
                        if (loanEndDate != null && rateAdjustDate.compareTo(loanEndDate) >= 0) {
                            addErrorMessage(dataEntity, bizResource.getLoanRateadjustDateRange());
                        }
                        if (EmptyUtil.isEmpty(loan.get("loanrateadjusttype"))) {
                            addErrorMessage(dataEntity, bizResource.getLoanRateAdjustCycleTypeNotNull());
                        }
                        if (EmptyUtil.isEmpty(loan.get("loanrateadjustcycle"))) {
                            addErrorMessage(dataEntity, bizResource.getLoanRateAdjustCycleNotNull());
                        }
                        if (EmptyUtil.isEmpty(loan.get("loanrateadjuststyle"))) {
                            addErrorMessage(dataEntity, bizResource.initBillRateloanrateadjuststyleCanNotNull());
                        }
                    }

                }

            }
            // Extension rules receive the start and end dates read above, so missing dates are
            // reported only once, by the checks above.
            validExtInfo(dataEntity, initBill, bizResource, startDate, endDate);
            // validateLoanEntry reads the entity itself and builds its own resource object from
            // the same datasource value.
            validateLoanEntry(dataEntity);

            // A zero renewal rate is rejected only for an extended bill whose renewal rate type is
            // not floating; compareTo makes 0.00 count as zero, and a null rate is left to
            // validExtInfo.
            BigDecimal renewalInterestRate = initBill.getBigDecimal("renewalinterestrate");
            if (initBill.getBoolean("isextend") && null != renewalInterestRate && renewalInterestRate.compareTo(BigDecimal.ZERO) == 0) {
                if (!StringUtils.equals(initBill.getString("renewalinteresttype"), InterestTypeEnum.FLOAT.getValue())) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("展期利率不能为0", "InitBillSaveValidator_02", "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }

    /**
     * 校验还息计划、分期计划不能为空 联动投放分录校验
     */
    private void validateRepaymentWay(ExtendedDataEntity dataEntity, AbstractBizResource bizResource) {
        // Called only from validateLoanEntry, after it has found at least one loan entry. The
        // interest settlement plan is required for three repayment ways, but only when an interest
        // rate is entered, and the stage plan is required for three others. dqhbdqhx is in both
        // lists, so a bill with that way and neither plan gets two messages.
        DynamicObject initBill = dataEntity.getDataEntity();
        String repaymentWay = initBill.getString("repaymentway");
        // 1 还息计划非空校验
        List<String> intPlanWays = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.zdyhk.getValue());
        if (intPlanWays.contains(repaymentWay)) {
            BigDecimal interestrate = initBill.getBigDecimal("interestrate");
            if (EmptyUtil.isNoEmpty(interestrate)) {
                if (EmptyUtil.isEmpty(initBill.getDynamicObject("interestsettledplan"))) {
                    addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
                }
            }
        }
        // 2 分期还款是否校验
        List<String> repayWays = Arrays.asList(RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.dqhbdqhx.getValue(),
                RepaymentWayEnum.debx.getValue());
        if (repayWays.contains(repaymentWay) && EmptyUtil.isEmpty(initBill.getDynamicObject("stageplan"))) {
            addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());
        }

    }
    // 校验费用明细对方单位是否和对方单位类型匹配
    private void validateFeeInfo(ExtendedDataEntity dataEntity, DynamicObject info) {
        // 1.附加对方单位类型校验（不对“其他”类型做校验，只有“供应商、客户”做对方单位存在）

        MainEntityType tagEntityType = MetadataServiceHelper.getDataEntityType(info.getDataEntityType().getName());
        // The main organization is read through the field name that the entity's metadata declares
        // as its main org; its id scopes the supplier and customer lookups in validateOppUnitInfo.
        DynamicObject mainOrg = info.getDynamicObject(tagEntityType.getMainOrg());
        // 合同费用明细
        DynamicObjectCollection contractFeeDetailEntrys = info.getDynamicObjectCollection("feedetail");
        // The label placed in each message names the grid: the contract label by default, or the
        // issue plan label when the loan type is BOND.
        String feeBillType = ResManager.loadKDString("合同", "BusinessInfoSaveValidator_5", "tmc-cfm-business");
        String loanType = info.getString("loantype");
        if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
            feeBillType = ResManager.loadKDString("发行计划", "InitBillSaveValidator_1", "tmc-cfm-business");
        }
        for (int i = 0; i < contractFeeDetailEntrys.size(); i++) {
            DynamicObject feeEntry = contractFeeDetailEntrys.get(i);
            String oppType = feeEntry.getString("feeoppunittype");
            String oppName = feeEntry.getString("feeoppunittext");
            // The zero-based index i is passed so that the message can show the row as i + 1.
            validateOppUnitInfo(dataEntity, mainOrg, feeBillType, i, oppType, oppName);
        }

        // 提款费用明细
        DynamicObjectCollection loanEntrys = info.getDynamicObjectCollection("loanentry");
        for (DynamicObject loanEntry : loanEntrys) {
            DynamicObjectCollection loanFeeDetailEntrys = loanEntry.getDynamicObjectCollection("loan_feedetail");
            // Row numbers restart at each loan entry, so the number in a message is the row within
            // that entry's own fee grid, not a position across the bill.
            for (int i = 0; i < loanFeeDetailEntrys.size(); i++) {
                DynamicObject feeEntry = loanFeeDetailEntrys.get(i);
                String oppType = feeEntry.getString("lfeeoppunittype");
                String oppName = feeEntry.getString("lfeeoppunittext");
                // The label is reloaded for every loan fee row and replaces the contract label set
                // above; for BOND loans it becomes the issue label instead.
                feeBillType = ResManager.loadKDString("提款", "InitBillSaveValidator_2", "tmc-cfm-business");
                if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
                    feeBillType = ResManager.loadKDString("发行", "BusinessInfoSaveValidator_4", "tmc-cfm-business");
                }
                validateOppUnitInfo(dataEntity, mainOrg, feeBillType, i, oppType, oppName);
            }
        }

    }

    // 校验对方单位
    private void validateOppUnitInfo(ExtendedDataEntity dataEntity, DynamicObject mainOrg, String feeBillType, int i,
                                     String oppType, String oppName) {
        // 如果对方单位类型不选其他，则需要进行对方单位匹配校验，否则填写什么对方单位名称都可以成功
        if (EmptyUtil.isNoEmpty(oppType) && EmptyUtil.isNoEmpty(oppName)
                && !OppUnitTypeEnum.OTHER.getValue().equals(oppType)) {
            // Rows with an empty type, an empty name or the OTHER type pass without any lookup.
            // Otherwise the name must exist in the entity named by the type value, and supplier
            // and customer lookups are further narrowed by the base-data filter built for the main
            // organization's id.
            QFilter existFilter = new QFilter("name", "=", oppName);
            if (OppUnitTypeEnum.SUPPLIER.getValue().equals(oppType)
                    || OppUnitTypeEnum.CUSTOMER.getValue().equals(oppType)) {
                existFilter
                        .and(BaseDataServiceHelper.getBaseDataFilter(oppType, mainOrg.getLong("id")));
            }

            if (!TmcDataServiceHelper.exists(oppType, existFilter.toArray())) {
                // For example, a contract fee row at index 0 whose name is not found gives a
                // message with the contract label and row 1; this check uses addMessage, while the
                // other checks in this class use addErrorMessage.
                addMessage(dataEntity, String.format(
                        ResManager.loadKDString("%1$s费用明细的第【%2$s】行对方单位类型和对方单位值不匹配,请重新点击对方单位选择!",
                                "InitBillSaveValidator_3", "tmc-cfm-business"),
                        feeBillType, i + 1));
            }
        }
    }

    /**
     * Runs only for extended bills. Renewal date, renewal expiry date and renewal rate type are
     * required; without a rate type the method returns before the type-specific and date-range
     * checks.
     */
    private void validExtInfo(ExtendedDataEntity dataEntity, DynamicObject initBill,
                              AbstractBizResource bizResource, Date startDate, Date endDate) {
        boolean isextend = initBill.getBoolean("isextend");
        if (isextend) {
            Date renewaldate = initBill.getDate("renewaldate");
            if (renewaldate == null) {
                addErrorMessage(dataEntity, bizResource.getInbRenewaldateNotNull());
            }
            Date renewalExpiredate = initBill.getDate("renewalexpiredate");
            if (EmptyUtil.isEmpty(renewalExpiredate)) {
                addErrorMessage(dataEntity, bizResource.getInbRenewalexpiredateNotNull());
            }
            if (EmptyUtil.isEmpty(initBill.getString("renewalinteresttype"))) {
                addErrorMessage(dataEntity, bizResource.getInitExtRateTypeNotNull());
                return;
            }

            // 选择浮动时
            if (InterestTypeEnum.FLOAT.getValue().equals(initBill.getString("renewalinteresttype"))) {
                if (EmptyUtil.isEmpty(initBill.getDynamicObject("exreferencerate"))) {
                    addErrorMessage(dataEntity, bizResource.getExtReferenceRateNotNull());
                }
                if (EmptyUtil.isEmpty(initBill.getString("exrateadjuststyle"))) {
                    addErrorMessage(dataEntity, bizResource.getInitExtRateAdjustStyleNotNull());
                }
            } else { // 选择非浮动利率时
                BigDecimal renewalinterestrate = initBill.getBigDecimal("renewalinterestrate");
                if (null == renewalinterestrate) {
                    addErrorMessage(dataEntity, bizResource.getInbRenewalinterestrateNotNull());
                }
            }
            if (startDate != null && endDate != null && renewaldate != null) {
                /*
                 * 1) 展期日 >= 起息日
                 * 2) 展期日 <= 原到期日
                 */
                int sdiffDays = DateUtils.getDiffDays(startDate, renewaldate);
                int ediffDays = DateUtils.getDiffDays(endDate, renewaldate);
                if (sdiffDays < 1 || ediffDays > 1) {
                    addErrorMessage(dataEntity, String.format(bizResource.getEbBizDateOut(),
                            DateUtils.formatString(startDate, "yyyy-MM-dd"),
                            DateUtils.formatString(endDate, "yyyy-MM-dd")));
                }
            }
            if (endDate != null && renewalExpiredate != null) {
                // The renewal expiry date must be later than the original end date, with the same
                // threshold as the start/end check in validate.
                int diffDays = DateUtils.getDiffDays(endDate, renewalExpiredate);
                if (diffDays <= 1) {
                    addErrorMessage(dataEntity, String.format(bizResource.getEbExpiredateMin(),
                            DateUtils.formatString(endDate, "yyyy-MM-dd")));
                }
            }
        }
    }

    /**
     * Runs on every bill after the header checks. An empty loan entry collection gives one message
     * and returns, so neither the repayment-way checks nor the total-amount check run. Otherwise
     * every entry message carries that entry's seq value, and the draw amounts are summed for the
     * final total check.
     */
    private void validateLoanEntry(ExtendedDataEntity dataEntity) {
        DynamicObject initBill = dataEntity.getDataEntity();

        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        if (EmptyUtil.isEmpty(loanEntrys)) {
            addErrorMessage(dataEntity, bizResource.getInbEndLoanNotNull());
            return;
        }
        validateRepaymentWay(dataEntity, bizResource);

        BigDecimal loanTotalAmt = BigDecimal.ZERO;
        for (DynamicObject loanEntry : loanEntrys) {
            // The draw date is the lower bound for each of the entry's other dates checked below.
            Date loadDate = loanEntry.getDate("loaddate");
            Date receiveDate = loanEntry.getDate("receivedate");
            Date expireDate = loanEntry.getDate("expiredate");

            // 收票日期不能早于提款日期
            if (loadDate != null && receiveDate != null) {
                // The receive date check uses < 1 and the expiry check uses <= 1, so a helper
                // result of exactly 1 is accepted for the receive date but rejected for the expiry
                // date.
                if (DateUtils.getDiffDays(loadDate, receiveDate) < 1) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbReceivedateCheck(), loanEntry.getInt("seq")));
                }
            }
            // 到期日期须晚于提款日期
            if (loadDate != null && expireDate != null) {
                if (DateUtils.getDiffDays(loadDate, expireDate) <= 1) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbExpiredateCheck(), loanEntry.getInt("seq")));
                }
            }
            // 可用额度校验 可用额度>0时,可用额度 <= 提款金额
            BigDecimal drawamount = loanEntry.getBigDecimal("drawamount");
            BigDecimal creditamount = loanEntry.getBigDecimal("creditamount");
            // For example, a credit amount of 100 with a draw amount of 80 is rejected; a credit
            // amount of 0 skips the check entirely.
            if (creditamount.compareTo(BigDecimal.ZERO) > 0 && creditamount.compareTo(drawamount) > 0) {
                addErrorMessage(dataEntity,
                        String.format(bizResource.getInbCreditamountCheck(), loanEntry.getInt("seq")));
            }

            // 信贷额度可用额度不为空，额度校验生效一定要关联信贷额度
            Object creditlimit = loanEntry.getDynamicObject("creditlimit");
            // A positive credit amount needs a linked credit limit; when the amount is zero, a
            // linked limit is cleared rather than reported.
            if (creditlimit == null && creditamount.compareTo(BigDecimal.ZERO) > 0) {
                addErrorMessage(dataEntity,
                        String.format(bizResource.getInbcreditamountCheck(), loanEntry.getInt("seq")));
            }
            // 	额度可用额度为0，此时信贷额度应为空
            else if (creditlimit != null && creditamount.compareTo(BigDecimal.ZERO) == 0) {
                // Changes the entity itself, not just the messages, so the entry leaves validation
                // with no credit limit reference.
                loanEntry.set("creditlimit", null);
            }

            // 已还借款金额校验 已还借款金额 不大于 提款金额
            BigDecimal repayAmount = loanEntry.getBigDecimal("repayamount");
            // For example, a draw amount of 100 with a repaid amount of 120 is rejected; a zero
            // repaid amount skips this check and the repay date checks below.
            if (repayAmount.compareTo(BigDecimal.ZERO) > 0 && repayAmount.compareTo(drawamount) > 0) {
                addErrorMessage(dataEntity,
                        String.format(bizResource.getInbRepayamountCheck(), loanEntry.getInt("seq")));
            }

            // 已还借款日期
            Date repayDate = loanEntry.getDate("repaydate");
            if (repayAmount.compareTo(BigDecimal.ZERO) > 0) {
                if (repayDate == null) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbRepayadateNotNull(), loanEntry.getInt("seq")));
                } else {
                    // 已还借款日期>提款日期
                    if (loadDate != null && DateUtils.getDiffDays(loadDate, repayDate) <= 1) {
                        addErrorMessage(dataEntity,
                                String.format(bizResource.getInbRepayadateCheck(), loanEntry.getInt("seq")));
                    }
                }
            }

            // 上期应付利息日期
            BigDecimal payinterestamount = loanEntry.getBigDecimal("payinterestamount");
            Date endinstDate = loanEntry.getDate("endinstdate");
            // A positive payable interest amount needs a last interest date, and that date may not
            // come before the draw date.
            if (payinterestamount.compareTo(BigDecimal.ZERO) > 0) {
                if (endinstDate == null) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbEndinstdateNotNull(), loanEntry.getInt("seq")));
                } else if (loadDate != null && DateUtils.getDiffDays(loadDate, endinstDate) < 1) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbEndinstdateCheck(), loanEntry.getInt("seq")));
                }
            }
            // 本期起息日
            Date endPreInstDate = loanEntry.getDate("endpreinstdate");
            if (endPreInstDate != null) {
                // 本期起息日>= 上期应付利息日期
                if (endinstDate != null && DateUtils.getDiffDays(endinstDate, endPreInstDate) < 1) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbEndpreinstdateCheck(), loanEntry.getInt("seq")));
                }
                // 本期起息日>= 提款日期
                else if (loadDate != null && DateUtils.getDiffDays(loadDate, endPreInstDate) < 1) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInbEndpreinstdateLdcheck(), loanEntry.getInt("seq")));
                }
            }

            // 提款展期
            boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
            Date loanExpireDate = loanEntry.getDate("loanexpiredate");
            Date extRateAdjustDate = loanEntry.getDate("extrateajustdate");
            // 合同展期
            Boolean isextend = initBill.getBoolean("isextend");
            String exRateAdjustStyle = initBill.getString("exrateadjuststyle");
            String extInterestType = initBill.getString("renewalinteresttype");
            boolean isFloatExt = InterestTypeEnum.FLOAT.getValue().equals(extInterestType);
            // 展期到期日必录且须晚于到期日期
            if (isextend && isLoanExtend && loanExpireDate == null) {
                addErrorMessage(dataEntity,
                        String.format(bizResource.getInbLoanexpiredateNotnull(), loanEntry.getInt("seq")));
            } else if (isextend && isLoanExtend && expireDate != null
                    && DateUtils.getDiffDays(expireDate, loanExpireDate) <= 1) {
                addErrorMessage(dataEntity, String.format(bizResource.getInbLoanexpiredateCheck(), loanEntry.getInt("seq")));
            }
            // 展期利率调整日不为空
            else if (isextend && isLoanExtend && isFloatExt && RateAdjustStyleEnum.CYCLE.getValue().equals(exRateAdjustStyle)
                    && EmptyUtil.isEmpty(extRateAdjustDate)) {
                addErrorMessage(dataEntity,
                        String.format(bizResource.getInitRateadjustDateNotNull(), loanEntry.getInt("seq")));
            }
            // 展期利率调整日范围
            else if (isextend && isLoanExtend && isFloatExt && RateAdjustStyleEnum.CYCLE.getValue().equals(exRateAdjustStyle)) {
                // This branch is reached only after the earlier branches have ruled out a missing
                // extension expiry and an empty adjustment date; the date must lie between the
                // original expiry and the extension expiry, both ends included.
                if ((expireDate != null && extRateAdjustDate.before(expireDate)) || extRateAdjustDate.after(loanExpireDate)) {
                    addErrorMessage(dataEntity,
                            String.format(bizResource.getInitRateAdjustDatCheck(), loanEntry.getInt("seq")));
                }
            }

            /*
             * 分期还款计划
             */
            validateRepaySubEntry(dataEntity, loanEntry, isextend);

            // Draw amounts are summed even for entries that reported errors; for example, draws of
            // 60 and 50 against a bill amount of 100 total 110 and fail the check below.
            loanTotalAmt = loanTotalAmt.add(drawamount);
        }

        // 提款单的提款总金额不能超过合同金额
        BigDecimal amount = initBill.getBigDecimal("amount");
        // Only a total above the bill amount fails; a total below it passes.
        if (loanTotalAmt.compareTo(amount) > 0) {
            addErrorMessage(dataEntity,
                    bizResource.getLbDrawamountChecksum());
        }
    }

    /**
     * 提款-预计还款计划校验
     *
     * @param dataEntity
     * @param loanEntry
     * @param isextend
     */
    private void validateRepaySubEntry(ExtendedDataEntity dataEntity, DynamicObject loanEntry, Boolean isextend) {
        // 等额本息不校验还款计划
        String repaymentWay = dataEntity.getDataEntity().getString("repaymentway");
        // For the debx repayment way, no expected repayment rows are checked at all.
        if (RepaymentWayEnum.debx.getValue().equals(repaymentWay)) {
            return;
        }
        DynamicObjectCollection repaySubEntrys = loanEntry.getDynamicObjectCollection("repaysubentry");
        AbstractBizResource cfmBizResource = new BizResourceFactory().getBizResource(
                dataEntity.getDataEntity().getString("datasource"));
        // An entry without expected repayment rows gets one message and no further checks.
        if (EmptyUtil.isEmpty(repaySubEntrys)) {
            addErrorMessage(dataEntity,
                    String.format(cfmBizResource.getInbRepaysubentryNotnull(), loanEntry.getInt("seq")));
            return;
        }

        boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
        Date loanExpireDate = loanEntry.getDate("loanexpiredate");
        // 提款日期
        Date loadDate = loanEntry.getDate("loaddate");
        // 到期日期（展期取展期到期日）
        Date expireDate = loanEntry.getDate("expiredate");
        // When the bill and the entry are both extended and an extension expiry is set, that date
        // becomes the latest allowed repayment date; otherwise the entry's own expiry date
        // applies.
        if (isextend && isLoanExtend && loanExpireDate != null) {
            expireDate = loanExpireDate;
        }

        Date compareDate = null;
        BigDecimal repayTotalAmt = BigDecimal.ZERO;
        for (DynamicObject repaySubEntry : repaySubEntrys) {
            // 预计还款日期不能为空
            Date exRepaymentDate = repaySubEntry.getDate("exrepaymentdate");
            // 预计还款金额不能为0
            BigDecimal exdrawamount = repaySubEntry.getBigDecimal("exdrawamount");
            if (exRepaymentDate == null) {
                addErrorMessage(dataEntity,
                        String.format(cfmBizResource.getInbExrepaymentdateNotnull(), loanEntry.getInt("seq"),
                                repaySubEntry.getInt("seq")));
            }
            // Each row needs a date and a non-zero amount; the two are checked independently, so
            // one row can produce two messages.
            if (exdrawamount.compareTo(BigDecimal.ZERO) == 0 && !RepaymentWayEnum.debx.getValue().equals(repaymentWay)) {
                addErrorMessage(dataEntity,
                        String.format(cfmBizResource.getInbExdrawamountNotnull(), loanEntry.getInt("seq"),
                                repaySubEntry.getInt("seq")));
            }

            // Each dated row must fall after the draw date and no later than the effective expiry
            // date, with the same thresholds used for loan entry dates; the message shows both
            // limits.
            if (loadDate!= null && expireDate!= null && exRepaymentDate!= null){
                // 预计还款日期 > 提款日期
                if (DateUtils.getDiffDays(loadDate, exRepaymentDate) <= 1
                        // 到期日期>=预计还款日期
                        || DateUtils.getDiffDays(expireDate, exRepaymentDate) > 1) {
                    addErrorMessage(dataEntity, String.format(cfmBizResource.getInbExrepaymentdateCheck(), loanEntry.getInt("seq"),
                            repaySubEntry.getInt("seq"), DateUtils.formatString(loadDate, "yyyy-MM-dd"),
                            DateUtils.formatString(expireDate, "yyyy-MM-dd")));
                }
            }

            // 预计还款日期 > 上一行预计还款日期
            if (compareDate == null && exRepaymentDate != null) {
                compareDate = exRepaymentDate;
            } else {
                // Each later date must pass the <= 1 threshold against the previous dated row, and
                // the message shows that previous date.
                if (exRepaymentDate != null && DateUtils.getDiffDays(compareDate, exRepaymentDate) <= 1) {
                    addErrorMessage(dataEntity, String.format(cfmBizResource.getInbExrepaymentdateMax(), loanEntry.getInt("seq"),
                            repaySubEntry.getInt("seq"), DateUtils.formatString(compareDate, "yyyy-MM-dd")));
                }
                if (exRepaymentDate != null) {
                    compareDate = exRepaymentDate;
                }
            }
            // 预计还款金额总和
            repayTotalAmt = repayTotalAmt.add(exdrawamount);
        }
        // 预计还款金额总和=提款金额
        BigDecimal drawamount = loanEntry.getBigDecimal("drawamount");
        // compareTo ignores scale, so 100.00 equals 100; for example, rows of 40 and 60 against a
        // draw of 100 pass, while 40 and 50 fail.
        if (repayTotalAmt.compareTo(drawamount) != 0 && !RepaymentWayEnum.debx.getValue().equals(repaymentWay)) {
            addErrorMessage(dataEntity,
                    String.format(cfmBizResource.getInbExdrawamountCheck(), loanEntry.getInt("seq")));
        }

    }
}
