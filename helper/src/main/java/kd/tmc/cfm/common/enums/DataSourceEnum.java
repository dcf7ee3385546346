/*
 * Data source code for documents; only the investment source is defined here.
 */
package kd.tmc.cfm.common.enums;

/**
 * 单据的数据来源（datasource）
 */
public enum DataSourceEnum {

    /** 投资 */
    INVEST("invest");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
