// Stand-in for the TMC foundation library enum kd.tmc.fbp.common.enums.RepaymentWayEnum.
package kd.tmc.fbp.common.enums;

/**
 * 还款方式 repaymentway：常量名即存储值。
 */
public enum RepaymentWayEnum {
    bqhbdqhx("bqhbdqhx"),
    dqhbdqhx("dqhbdqhx"),
    zdyhk("zdyhk"),
    dqhblsbq("dqhblsbq"),
    debx("debx");

    private final String value;

    RepaymentWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
