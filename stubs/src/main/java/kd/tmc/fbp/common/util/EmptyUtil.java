// Stand-in for the TMC foundation library class kd.tmc.fbp.common.util.EmptyUtil.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 判空工具。空：null、空白文本、等于零的数值、空集合、空 Map、空数组。
 */
public final class EmptyUtil {

    private EmptyUtil() {
    }

    /** 是否为空；数值等于零也算空（调用方依赖：周期为 0、利率下限为 0 视为未设置）。 */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return isBlank(value.toString());
        }
        if (value instanceof Number) {
            return isZero((Number) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }

    /** null 或只含空白字符。 */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** 任一值为空即为 true。 */
    public static boolean isAnyoneEmpty(Object... values) {
        for (Object value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isZero(Number number) {
        return number instanceof BigDecimal ? ((BigDecimal) number).signum() == 0 : number.doubleValue() == 0d;
    }
}
