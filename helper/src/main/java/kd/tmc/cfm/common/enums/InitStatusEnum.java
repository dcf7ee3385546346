/*
 * Initialization status code; only the completed state, stored as "B", is defined.
 */
package kd.tmc.cfm.common.enums;

/**
 * 初始化单的初始化状态（initstatus）
 */
public enum InitStatusEnum {

    /** 已初始化 */
    INITED("B");

    private final String value;

    InitStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
