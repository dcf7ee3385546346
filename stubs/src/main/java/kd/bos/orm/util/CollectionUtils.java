// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.util.CollectionUtils.
package kd.bos.orm.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
