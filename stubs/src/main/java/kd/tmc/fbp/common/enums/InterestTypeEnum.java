// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.InterestTypeEnum.
package kd.tmc.fbp.common.enums;

/**
 * 利率类型 interesttype：固定、浮动、协定。
 */
public enum InterestTypeEnum {
    FIXED("fixed"),
    FLOAT("float"),
    AGREE("agree");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
