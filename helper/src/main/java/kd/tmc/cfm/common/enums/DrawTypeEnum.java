/*
 * Drawtype code of a drawdown; only the closeout (sale) type is defined.
 */
package kd.tmc.cfm.common.enums;

/**
 * 提款单的提款类型（drawtype）
 */
public enum DrawTypeEnum {

    /** 变卖 */
    CLOSEOUT("closeout");

    private final String value;

    DrawTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
