/*
 * Rate adjustment style codes (deadline, cycle or manual), with one null-safe test per style.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整方式（rateadjuststyle）
 */
public enum RateAdjustStyleEnum {

    /** 期限式 */
    DEADLINE("deadline"),
    /** 周期式 */
    CYCLE("cycle"),
    /** 手工调整 */
    HAND("hand");

    private final String value;

    RateAdjustStyleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否为手工调整
     */
    public static boolean isHand(String value) {
        // A null or unknown code returns false here and in the other two tests. So a code can fail
        // all three tests at once, and callers need their own branch for that case.
        return HAND.value.equals(value);
    }

    /**
     * 是否为周期式调整
     */
    public static boolean isCycle(String value) {
        return CYCLE.value.equals(value);
    }

    /**
     * 是否为期限式调整
     */
    public static boolean isDeadline(String value) {
        return DEADLINE.value.equals(value);
    }
}
