// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.CreditorTypeEnum.
package kd.tmc.fbp.common.enums;

/**
 * 债权人类型 creditortype（只含调用方用到的值）。
 */
public enum CreditorTypeEnum {
    SETTLECENTER("settlecenter");

    private final String value;

    CreditorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
