/*
 * Lender nature code; only the in-group value "ingroup" is defined here for checks.
 */
package kd.tmc.cfm.common.enums;

/**
 * 贷款行性质（lendernature）
 */
public enum LenderNatureEnum {

    /** 集团内 */
    INGROUP("ingroup");

    private final String value;

    LenderNatureEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
