// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.BillStatusEnum.
package kd.tmc.fbp.common.enums;

/**
 * 单据状态 billstatus：A 暂存，C 已审核。
 */
public enum BillStatusEnum {
    SAVE("A"),
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
