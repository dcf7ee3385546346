/*
 * Holds the inputs for one stretch of a floating-rate calculation: the period's start, end and
 * rate-fixing dates, the reference rate code, and how and how often the rate is adjusted, with its
 * sign and basis points. It is a plain mutable holder with no checks or logic. Callers fill it
 * through the setters and read it back through the getters. firstAdjust and loanRate can be set
 * but have no getter in this class.
 */
package kd.tmc.cfm.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 浮动利率计算的一段调整信息（起止日期内的参考利率与调整参数）
 */
public class FloatRateCalBean {

    /** 利率确定日 */
    private Date confirmDate;
    /** 开始日期 */
    private Date startDate;
    /** 结束日期 */
    private Date endDate;
    /** 是否首次调整或续期调整 */
    private boolean firstAdjust;
    /** 首次调整日期 */
    private Date firstAdjustDate;
    /** 借款利率 */
    private BigDecimal loanRate;
    /** 参考利率编码 */
    private String refrateNum;
    /** 利率调整方式 */
    private String rateAdjustStyle;
    /** 利率调整周期类型 */
    private String rateAdjustType;
    /** 利率调整周期 */
    private int rateAdjustCycle;
    /** 利率浮动符号 */
    private String rateSign;
    /** 利率浮动基点 */
    private BigDecimal rateBasePoint;

    /**
     * All fields start as null, false or 0 until set. The string fields are plain codes and are
     * not checked against any enum, so any value, including null, is stored as given.
     */
    public FloatRateCalBean() {
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFirstAdjust(boolean firstAdjust) {
        this.firstAdjust = firstAdjust;
    }

    public Date getFirstAdjustDate() {
        return firstAdjustDate;
    }

    public void setFirstAdjustDate(Date firstAdjustDate) {
        this.firstAdjustDate = firstAdjustDate;
    }

    public void setLoanRate(BigDecimal loanRate) {
        this.loanRate = loanRate;
    }

    public String getRefrateNum() {
        return refrateNum;
    }

    public void setRefrateNum(String refrateNum) {
        this.refrateNum = refrateNum;
    }

    public String getRateAdjustStyle() {
        return rateAdjustStyle;
    }

    public void setRateAdjustStyle(String rateAdjustStyle) {
        this.rateAdjustStyle = rateAdjustStyle;
    }

    public String getRateAdjustType() {
        return rateAdjustType;
    }

    public void setRateAdjustType(String rateAdjustType) {
        this.rateAdjustType = rateAdjustType;
    }

    public int getRateAdjustCycle() {
        return rateAdjustCycle;
    }

    /**
     * No range check is made, so 0 or a negative cycle is stored as is. Callers that step dates by
     * this cycle must guard against it themselves.
     */
    public void setRateAdjustCycle(int rateAdjustCycle) {
        this.rateAdjustCycle = rateAdjustCycle;
    }

    public String getRateSign() {
        return rateSign;
    }

    public void setRateSign(String rateSign) {
        this.rateSign = rateSign;
    }

    public BigDecimal getRateBasePoint() {
        return rateBasePoint;
    }

    /**
     * The value is kept as passed, with no scaling or rounding. The unit of a basis point is left
     * to the calculation that reads it.
     */
    public void setRateBasePoint(BigDecimal rateBasePoint) {
        this.rateBasePoint = rateBasePoint;
    }
}
