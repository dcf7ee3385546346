// Stand-in for the TMC foundation library class kd.tmc.fbp.common.constant.Constants.
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * 公共常量（只含调用方用到的）。
 */
public final class Constants {

    /** 一百：百分比、基点换算用。 */
    public static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

    private Constants() {
    }
}
