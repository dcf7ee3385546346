/*
 * Contract status code; only executing, stored as "C", is defined here for loan contracts.
 */
package kd.tmc.cfm.common.enums;

/**
 * 借款合同的合同状态（contractstatus）
 */
public enum LoanContractStatusEnum {

    /** 执行中 */
    EXECUTING("C");

    private final String value;

    LoanContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
