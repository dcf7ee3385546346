package kd.tmc.cfm.common.enums;

/**
 * 借款单的业务类型：更新利率调整分录时区分是否为展期
 */
public enum LoanWBTypeEnum {

    /** 展期 */
    EXTEND
}
