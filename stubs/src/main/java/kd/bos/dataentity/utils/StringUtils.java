// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
