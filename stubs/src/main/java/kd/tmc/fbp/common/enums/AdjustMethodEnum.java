// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.AdjustMethodEnum.
package kd.tmc.fbp.common.enums;

/**
 * 节假日调整规则：存储值即常量名（调用方以 valueOf(存储值) 取回常量）。
 * no_adjust 不调整；following 顺延至下一工作日；preceding 提前至上一工作日；
 * modified_following 顺延，跨月则提前。
 */
public enum AdjustMethodEnum {
    no_adjust("no_adjust"),
    following("following"),
    preceding("preceding"),
    modified_following("modified_following");

    private final String value;

    AdjustMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
