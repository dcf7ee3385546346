// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.OppUnitTypeEnum.
package kd.tmc.fbp.common.enums;

/**
 * 费用往来单位类型：值为往来单位的实体标识。
 */
public enum OppUnitTypeEnum {
    OTHER("fbd_other"),
    SUPPLIER("bd_supplier"),
    CUSTOMER("bd_customer");

    private final String value;

    OppUnitTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
