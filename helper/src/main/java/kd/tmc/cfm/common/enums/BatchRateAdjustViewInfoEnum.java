/*
 * Pairs each kind of rate adjustment bill form with the contract form it adjusts. This lets batch
 * generation go from a contract form id to the bill form to create, and back. Five contract
 * families are covered: loans, inter-company loans, investments, financing and bond issue plans.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整单与其合同单的对应关系（批量生成利率调整单时使用）
 */
public enum BatchRateAdjustViewInfoEnum {

    /** 借款合同 */
    CFM_LOAN("cfm_rateadjustbill", "cfm_loancontractbill"),
    /** 企业间借款合同 */
    CFM_LOAN_IC("cfm_rateadjustbill_e_l", "cfm_loancontract_ic_l"),
    /** 投资合同 */
    CIM_INVEST("cim_rateadjustbill", "cim_invest_contract"),
    /** 融资合同 */
    IFM_LOAN("ifm_rateadjustbill", "ifm_loancontractbill"),
    /** 债券发行计划 */
    CFM_BOND("cfm_rateadjustbill_bond", "cfm_loancontract_bo");

    /** 利率调整单标识 */
    private final String parentEntityId;
    /** 合同单标识 */
    private final String contractFormId;

    BatchRateAdjustViewInfoEnum(String parentEntityId, String contractFormId) {
        this.parentEntityId = parentEntityId;
        this.contractFormId = contractFormId;
    }

    /**
     * 要生成的利率调整单标识
     */
    public String getParentEntityId() {
        return parentEntityId;
    }

    /**
     * 根据利率调整单标识取枚举
     *
     * @param formId 利率调整单标识
     * @return 对应的枚举，没有时返回null
     */
    public static BatchRateAdjustViewInfoEnum getInfoEnumByFormId(String formId) {
        // This is a linear scan over the five constants, and the first match is returned. The bill
        // ids are all distinct, so at most one constant can match. Because equals is called on the
        // constant's field, a null formId just yields null rather than throwing.
        for (BatchRateAdjustViewInfoEnum infoEnum : values()) {
            if (infoEnum.parentEntityId.equals(formId)) {
                return infoEnum;
            }
        }
        return null;
    }

    /**
     * 根据合同单标识取枚举
     *
     * @param formId 合同单标识
     * @return 对应的枚举，没有时返回null
     */
    public static BatchRateAdjustViewInfoEnum getInfoEnumByContractFormId(String formId) {
        // Works the same way on the contract form id. For example, "cim_invest_contract" gives
        // CIM_INVEST, whose bill form is "cim_rateadjustbill". An unknown or null id returns null.
        for (BatchRateAdjustViewInfoEnum infoEnum : values()) {
            if (infoEnum.contractFormId.equals(formId)) {
                return infoEnum;
            }
        }
        return null;
    }
}
