/*
 * Loan type codes, with a null-safe test for the bond type.
 */
package kd.tmc.cfm.common.enums;

/**
 * 借款类型（loantype）
 */
public enum LoanTypeEnum {

    /** 债券 */
    BOND("bond");

    private final String value;

    LoanTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否为债券类型
     *
     * @param value 借款类型的值
     * @return 是否为债券
     */
    public static boolean isBond(String value) {
        // The comparison is exact and case-sensitive. A null argument returns false instead of
        // throwing, because equals is called on the constant's value.
        return BOND.value.equals(value);
    }
}
