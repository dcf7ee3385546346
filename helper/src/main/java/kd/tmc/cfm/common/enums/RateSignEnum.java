/*
 * Rate float sign code; only subtract is defined, so other codes have no constant.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率浮动符号（ratesign）
 */
public enum RateSignEnum {

    /** 减 */
    SUBTRACT("subtract");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
