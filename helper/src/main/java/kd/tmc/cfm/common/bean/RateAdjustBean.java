/*
 * Carries one row of a loan bill's rate-adjustment entry: the date it takes effect, the
 * rate-fixing date and the annual rate. The effective date is fixed at construction. The remark,
 * modifier and modify date have no setters, so they read null in any instance built here.
 */
package kd.tmc.cfm.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 利率调整信息：借款单利率调整分录的一行
 */
public class RateAdjustBean {

    /** 生效日期 */
    private Date effectDate;
    /** 利率确定日 */
    private Date confirmDate;
    /** 年利率 */
    private BigDecimal yearRate;
    /** 备注 */
    private String remark;
    /** 修改人 */
    private Long modifier;
    /** 修改时间 */
    private Date modifyDate;

    /**
     * The constructor does no null or date-order checks. An effect date later than the confirm
     * date, or a null rate, is accepted unchanged.
     */
    public RateAdjustBean(Date effectDate, Date confirmDate, BigDecimal yearRate) {
        this.effectDate = effectDate;
        this.confirmDate = confirmDate;
        this.yearRate = yearRate;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public BigDecimal getYearRate() {
        return yearRate;
    }

    public void setYearRate(BigDecimal yearRate) {
        this.yearRate = yearRate;
    }

    public String getRemark() {
        return remark;
    }

    public Long getModifier() {
        return modifier;
    }

    public Date getModifyDate() {
        return modifyDate;
    }
}
