/*
 * Unit of the rate adjustment cycle (day, week or month), looked up from its one-letter stored
 * code.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整周期类型（rateadjustcycletype）
 */
public enum RateAdjustCycleTypeEnum {

    /** 天 */
    D("D"),
    /** 周 */
    W("W"),
    /** 月 */
    M("M");

    private final String value;

    RateAdjustCycleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据值取周期类型
     *
     * @param value 周期类型的值
     * @return 对应的周期类型，值为空或未知时返回null
     */
    public static RateAdjustCycleTypeEnum getByValue(String value) {
        // Blank means empty after trimming, so " " returns null as well.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Matching is exact and case-sensitive, and it is made against the untrimmed input. So "d"
        // or " D" returns null, while "D" returns D.
        for (RateAdjustCycleTypeEnum cycleType : values()) {
            if (cycleType.value.equals(value)) {
                return cycleType;
            }
        }
        return null;
    }
}
