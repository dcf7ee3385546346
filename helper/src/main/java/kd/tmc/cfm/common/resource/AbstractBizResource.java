/*
 * Supplies the localized validation and prompt texts for loan, drawdown, initialization, extension
 * and rate-adjustment checks. Each method returns one string from ResManager.loadKDString, passing
 * a Chinese default text, a key of the form AbstractBizResource_N and the resource group
 * tmc-cfm-common. Nothing is cached or shared between calls. Texts containing %s are templates,
 * and the caller must supply the arguments in the order the method comment lists. The class is
 * abstract, but every method is concrete, so a subclass such as CfmBizResource inherits every text
 * unchanged and may override single ones.
 */
package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 借款模块的校验提示语；按数据来源由 {@link BizResourceFactory} 取得
 */
public abstract class AbstractBizResource {

    /**
     * 变卖提款单不允许变更利率
     */
    public String getAdjustOpVolidError() {
        // The rate-adjust validation yields this text for a drawdown whose drawtype is closeout,
        // as the tests of validCanRateAdjustOp expect.
        return ResManager.loadKDString("变卖类型的提款单不允许变更利率。", "AbstractBizResource_0", "tmc-cfm-common");
    }

    /**
     * 利率类型不为浮动或利率调整方式不为手工时，提款单不允许变更利率
     */
    public String getAdjustVolidError() {
        // In the tests, a drawdown with fixed interest type, though set to manual adjustment,
        // produces this general text.
        return ResManager.loadKDString("只有利率类型为浮动利率且利率调整方式为手工调整的提款单才允许变更利率。", "AbstractBizResource_1", "tmc-cfm-common");
    }

    /**
     * 利率类型不为浮动或利率调整方式不为手工时，债券发行不允许变更利率
     */
    public String getBondAdjustVolidError() {
        // This is the bond form of getAdjustVolidError. A bond-type drawdown with cycle adjustment
        // is expected to get this text instead of the general one.
        return ResManager.loadKDString("只有利率类型为浮动利率且利率调整方式为手工调整的债券发行才允许变更利率。", "AbstractBizResource_2", "tmc-cfm-common");
    }

    /**
     * 勾选委托贷款时，委托单位必录
     */
    public String getCbClientorgNotNull() {
        return ResManager.loadKDString("勾选委托贷款时，委托单位不能为空。", "AbstractBizResource_3", "tmc-cfm-common");
    }

    /**
     * 到期日期须晚于开始日期
     */
    public String getCbEnddateMin() {
        return ResManager.loadKDString("到期日期必须晚于开始日期。", "AbstractBizResource_4", "tmc-cfm-common");
    }

    /**
     * 固定利率、协定利率时合同利率必录
     */
    public String getCbIntereStrateNotNull() {
        return ResManager.loadKDString("利率类型为固定利率或协定利率时，合同利率不能为空。", "AbstractBizResource_5", "tmc-cfm-common");
    }

    /**
     * 勾选限制性条款时，限制性条款说明必录
     */
    public String getCbIslimitCheck() {
        return ResManager.loadKDString("勾选限制性条款时，限制性条款说明不能为空。", "AbstractBizResource_6", "tmc-cfm-common");
    }

    /**
     * 开始日期不能早于签约日期
     */
    public String getCbSigndateMin() {
        return ResManager.loadKDString("开始日期不能早于签约日期。", "AbstractBizResource_7", "tmc-cfm-common");
    }

    /**
     * 结算中心提款单不允许变更利率
     */
    public String getCreditorAdjustVolidError() {
        // For a drawdown that is both settle-centre and closeout, the expected message list puts
        // this text first.
        return ResManager.loadKDString("债权人类型为结算中心的提款单不允许变更利率。", "AbstractBizResource_8", "tmc-cfm-common");
    }

    /**
     * 展期日期在开始日期与原到期日期之间；参数：开始日期、到期日期
     */
    public String getEbBizDateOut() {
        // This template has two %s slots: the start date first, then the original expiry date.
        // Filled with 2024-01-01 and 2024-12-31, it reads 展期日期必须在开始日期2024-01-01与到期日期2024-12-31之间。
        return ResManager.loadKDString("展期日期必须在开始日期%s与到期日期%s之间。", "AbstractBizResource_9", "tmc-cfm-common");
    }

    /**
     * 展期到期日须晚于原到期日期；参数：到期日期
     */
    public String getEbExpiredateMin() {
        // It has one %s slot, for the original expiry date that the new one must pass.
        return ResManager.loadKDString("展期到期日必须晚于原到期日期%s。", "AbstractBizResource_10", "tmc-cfm-common");
    }

    /**
     * 展期利率类型为浮动时，展期参考利率必录
     */
    public String getExtReferenceRateNotNull() {
        return ResManager.loadKDString("展期利率类型为浮动利率时，展期参考利率不能为空。", "AbstractBizResource_11", "tmc-cfm-common");
    }

    /**
     * 可用额度不能大于提款金额；参数：提款行号
     */
    public String getInbCreditamountCheck() {
        // The single %s is the drawdown row. Note that getInbcreditamountCheck differs from this
        // name only by the case of one letter but returns a different text, so pick the method by
        // its message.
        return ResManager.loadKDString("提款信息第%s行：可用额度不能大于提款金额。", "AbstractBizResource_12", "tmc-cfm-common");
    }

    /**
     * 可用额度大于0时须关联信贷额度；参数：提款行号
     */
    public String getInbcreditamountCheck() {
        // The single %s is the drawdown row. This text covers a missing credit limit, not the
        // amount comparison.
        return ResManager.loadKDString("提款信息第%s行：可用额度大于0时，信贷额度不能为空。", "AbstractBizResource_13", "tmc-cfm-common");
    }

    /**
     * 到期日期必录
     */
    public String getInbEnddateNotNull() {
        return ResManager.loadKDString("到期日期不能为空。", "AbstractBizResource_14", "tmc-cfm-common");
    }

    /**
     * 上期应付利息日期不能早于提款日期；参数：提款行号
     */
    public String getInbEndinstdateCheck() {
        // Like the other texts that start with 提款信息第%s行, this takes the drawdown row as its only
        // argument, e.g. 3 gives 提款信息第3行：….
        return ResManager.loadKDString("提款信息第%s行：上期应付利息日期不能早于提款日期。", "AbstractBizResource_15", "tmc-cfm-common");
    }

    /**
     * 有上期应付利息时，上期应付利息日期必录；参数：提款行号
     */
    public String getInbEndinstdateNotNull() {
        return ResManager.loadKDString("提款信息第%s行：上期应付利息金额大于0时，上期应付利息日期不能为空。", "AbstractBizResource_16", "tmc-cfm-common");
    }

    /**
     * 提款信息必录
     */
    public String getInbEndLoanNotNull() {
        return ResManager.loadKDString("提款信息不能为空。", "AbstractBizResource_17", "tmc-cfm-common");
    }

    /**
     * 本期起息日不能早于上期应付利息日期；参数：提款行号
     */
    public String getInbEndpreinstdateCheck() {
        return ResManager.loadKDString("提款信息第%s行：本期起息日不能早于上期应付利息日期。", "AbstractBizResource_18", "tmc-cfm-common");
    }

    /**
     * 本期起息日不能早于提款日期；参数：提款行号
     */
    public String getInbEndpreinstdateLdcheck() {
        return ResManager.loadKDString("提款信息第%s行：本期起息日不能早于提款日期。", "AbstractBizResource_19", "tmc-cfm-common");
    }

    /**
     * 预计还款金额合计须等于提款金额；参数：提款行号
     */
    public String getInbExdrawamountCheck() {
        return ResManager.loadKDString("提款信息第%s行：预计还款金额合计必须等于提款金额。", "AbstractBizResource_20", "tmc-cfm-common");
    }

    /**
     * 预计还款金额不能为0；参数：提款行号、还款计划行号
     */
    public String getInbExdrawamountNotnull() {
        // It has two slots: the drawdown row, then the repayment-plan row within it.
        return ResManager.loadKDString("提款信息第%s行还款计划第%s行：预计还款金额不能为0。", "AbstractBizResource_21", "tmc-cfm-common");
    }

    /**
     * 到期日期须晚于提款日期；参数：提款行号
     */
    public String getInbExpiredateCheck() {
        return ResManager.loadKDString("提款信息第%s行：到期日期必须晚于提款日期。", "AbstractBizResource_22", "tmc-cfm-common");
    }

    /**
     * 预计还款日期须晚于提款日期且不晚于到期日期；参数：提款行号、还款计划行号、提款日期、到期日期
     */
    public String getInbExrepaymentdateCheck() {
        // It has four slots, in order: drawdown row, plan row, drawdown date and expiry date.
        // Passing them in another order yields a misleading message, not an error.
        return ResManager.loadKDString("提款信息第%s行还款计划第%s行：预计还款日期必须晚于提款日期%s，且不能晚于到期日期%s。", "AbstractBizResource_23", "tmc-cfm-common");
    }

    /**
     * 预计还款日期须晚于上一行；参数：提款行号、还款计划行号、上一行预计还款日期
     */
    public String getInbExrepaymentdateMax() {
        // It has three slots: drawdown row, plan row and the previous row's expected repayment
        // date.
        return ResManager.loadKDString("提款信息第%s行还款计划第%s行：预计还款日期必须晚于上一行的预计还款日期%s。", "AbstractBizResource_24", "tmc-cfm-common");
    }

    /**
     * 预计还款日期必录；参数：提款行号、还款计划行号
     */
    public String getInbExrepaymentdateNotnull() {
        // It has two slots, drawdown row then plan row, the same as getInbExdrawamountNotnull.
        return ResManager.loadKDString("提款信息第%s行还款计划第%s行：预计还款日期不能为空。", "AbstractBizResource_25", "tmc-cfm-common");
    }

    /**
     * 展期到期日须晚于到期日期；参数：提款行号
     */
    public String getInbLoanexpiredateCheck() {
        return ResManager.loadKDString("提款信息第%s行：展期到期日必须晚于到期日期。", "AbstractBizResource_26", "tmc-cfm-common");
    }

    /**
     * 提款展期时展期到期日必录；参数：提款行号
     */
    public String getInbLoanexpiredateNotnull() {
        return ResManager.loadKDString("提款信息第%s行：提款展期时，展期到期日不能为空。", "AbstractBizResource_27", "tmc-cfm-common");
    }

    /**
     * 贷款行性质为集团内时，贷款行不能为单据所属组织
     */
    public String getInbLoanorgSame() {
        // The 集团内 nature named here matches LenderNatureEnum.INGROUP, whose code is "ingroup".
        return ResManager.loadKDString("贷款行性质为集团内时，贷款行不能为单据所属组织。", "AbstractBizResource_28", "tmc-cfm-common");
    }

    /**
     * 收票日期不能早于提款日期；参数：提款行号
     */
    public String getInbReceivedateCheck() {
        return ResManager.loadKDString("提款信息第%s行：收票日期不能早于提款日期。", "AbstractBizResource_29", "tmc-cfm-common");
    }

    /**
     * 展期时展期日期必录
     */
    public String getInbRenewaldateNotNull() {
        return ResManager.loadKDString("勾选展期时，展期日期不能为空。", "AbstractBizResource_30", "tmc-cfm-common");
    }

    /**
     * 展期时展期到期日必录
     */
    public String getInbRenewalexpiredateNotNull() {
        return ResManager.loadKDString("勾选展期时，展期到期日不能为空。", "AbstractBizResource_31", "tmc-cfm-common");
    }

    /**
     * 展期利率类型不为浮动时，展期利率必录
     */
    public String getInbRenewalinterestrateNotNull() {
        return ResManager.loadKDString("展期利率类型不为浮动利率时，展期利率不能为空。", "AbstractBizResource_32", "tmc-cfm-common");
    }

    /**
     * 已还借款日期须晚于提款日期；参数：提款行号
     */
    public String getInbRepayadateCheck() {
        return ResManager.loadKDString("提款信息第%s行：已还借款日期必须晚于提款日期。", "AbstractBizResource_33", "tmc-cfm-common");
    }

    /**
     * 有已还借款金额时，已还借款日期必录；参数：提款行号
     */
    public String getInbRepayadateNotNull() {
        return ResManager.loadKDString("提款信息第%s行：已还借款金额大于0时，已还借款日期不能为空。", "AbstractBizResource_34", "tmc-cfm-common");
    }

    /**
     * 已还借款金额不能大于提款金额；参数：提款行号
     */
    public String getInbRepayamountCheck() {
        return ResManager.loadKDString("提款信息第%s行：已还借款金额不能大于提款金额。", "AbstractBizResource_35", "tmc-cfm-common");
    }

    /**
     * 预计还款计划必录；参数：提款行号
     */
    public String getInbRepaysubentryNotnull() {
        return ResManager.loadKDString("提款信息第%s行：预计还款计划不能为空。", "AbstractBizResource_36", "tmc-cfm-common");
    }

    /**
     * 已初始化的单据不允许保存
     */
    public String getInbSaveInited() {
        // Already initialized matches initstatus "B" (InitStatusEnum.INITED).
        return ResManager.loadKDString("单据已完成初始化，不允许保存。", "AbstractBizResource_37", "tmc-cfm-common");
    }

    /**
     * 开始日期必录
     */
    public String getInbStartdateNotNull() {
        return ResManager.loadKDString("开始日期不能为空。", "AbstractBizResource_38", "tmc-cfm-common");
    }

    /**
     * 展期利率类型为浮动时，展期利率调整方式必录
     */
    public String getInitExtRateAdjustStyleNotNull() {
        return ResManager.loadKDString("展期利率类型为浮动利率时，展期利率调整方式不能为空。", "AbstractBizResource_39", "tmc-cfm-common");
    }

    /**
     * 展期时展期利率类型必录
     */
    public String getInitExtRateTypeNotNull() {
        return ResManager.loadKDString("勾选展期时，展期利率类型不能为空。", "AbstractBizResource_40", "tmc-cfm-common");
    }

    /**
     * 展期利率调整日在到期日期与展期到期日之间；参数：提款行号
     */
    public String getInitRateAdjustDatCheck() {
        // The one slot is the drawdown row, and the text gives no dates, so the caller cannot put
        // the two bounds into it.
        return ResManager.loadKDString("提款信息第%s行：展期利率调整日必须在到期日期与展期到期日之间。", "AbstractBizResource_41", "tmc-cfm-common");
    }

    /**
     * 展期利率周期式调整时，展期利率调整日必录；参数：提款行号
     */
    public String getInitRateadjustDateNotNull() {
        // The one slot is the drawdown row. It is the extension-period counterpart of
        // getRateadjustDateNotNull.
        return ResManager.loadKDString("提款信息第%s行：展期利率调整方式为周期式时，展期利率调整日不能为空。", "AbstractBizResource_42", "tmc-cfm-common");
    }

    /**
     * 当前还款方式须有还息计划
     */
    public String getInterestSettledPlanNotNull() {
        return ResManager.loadKDString("当前还款方式下，还息计划不能为空。", "AbstractBizResource_43", "tmc-cfm-common");
    }

    /**
     * 提款总金额不能超过合同金额
     */
    public String getLbDrawamountChecksum() {
        return ResManager.loadKDString("提款金额合计不能超过合同金额。", "AbstractBizResource_44", "tmc-cfm-common");
    }

    /**
     * 提款周期式调整时，利率调整周期必录
     */
    public String getLoanRateAdjustCycleNotNull() {
        // This is the drawdown-level variant. getRateAdjustCycleNotNull below words the same rule
        // for the bill header, without the 提款信息 prefix.
        return ResManager.loadKDString("提款信息的利率调整方式为周期式时，利率调整周期不能为空。", "AbstractBizResource_45", "tmc-cfm-common");
    }

    /**
     * 提款周期式调整时，利率调整周期类型必录
     */
    public String getLoanRateAdjustCycleTypeNotNull() {
        return ResManager.loadKDString("提款信息的利率调整方式为周期式时，利率调整周期类型不能为空。", "AbstractBizResource_46", "tmc-cfm-common");
    }

    /**
     * 提款的利率调整日须早于到期日期
     */
    public String getLoanRateadjustDateRange() {
        // This is the drawdown-level variant of getRateadjustDateRange, and neither has a %s slot.
        return ResManager.loadKDString("提款信息的利率调整日必须早于到期日期。", "AbstractBizResource_47", "tmc-cfm-common");
    }

    /**
     * 周期式调整时，利率调整周期必录
     */
    public String getRateAdjustCycleNotNull() {
        return ResManager.loadKDString("利率调整方式为周期式时，利率调整周期不能为空。", "AbstractBizResource_48", "tmc-cfm-common");
    }

    /**
     * 周期式调整时，利率调整周期类型必录
     */
    public String getRateAdjustCycleTypeNotNull() {
        return ResManager.loadKDString("利率调整方式为周期式时，利率调整周期类型不能为空。", "AbstractBizResource_49", "tmc-cfm-common");
    }

    /**
     * 周期式调整时，利率调整日必录
     */
    public String getRateadjustDateNotNull() {
        return ResManager.loadKDString("利率调整方式为周期式时，利率调整日不能为空。", "AbstractBizResource_50", "tmc-cfm-common");
    }

    /**
     * 利率调整日须早于到期日期
     */
    public String getRateadjustDateRange() {
        return ResManager.loadKDString("利率调整日必须早于到期日期。", "AbstractBizResource_51", "tmc-cfm-common");
    }

    /**
     * 浮动利率时，利率调整方式必录
     */
    public String getRateAdjustStyleNotNull() {
        return ResManager.loadKDString("利率类型为浮动利率时，利率调整方式不能为空。", "AbstractBizResource_52", "tmc-cfm-common");
    }

    /**
     * 浮动利率时，参考利率必录
     */
    public String getReferenceRateNotNull() {
        return ResManager.loadKDString("利率类型为浮动利率时，参考利率不能为空。", "AbstractBizResource_53", "tmc-cfm-common");
    }

    /**
     * 当前还款方式须有分期还款计划
     */
    public String getStagePlanNotNull() {
        return ResManager.loadKDString("当前还款方式下，分期还款计划不能为空。", "AbstractBizResource_54", "tmc-cfm-common");
    }

    /**
     * 浮动利率时，提款的利率调整方式必录
     */
    public String initBillRateloanrateadjuststyleCanNotNull() {
        // Unlike every other method here, this one lacks the get prefix, so searching for getters
        // will not find it.
        return ResManager.loadKDString("利率类型为浮动利率时，提款信息的利率调整方式不能为空。", "AbstractBizResource_55", "tmc-cfm-common");
    }
}
