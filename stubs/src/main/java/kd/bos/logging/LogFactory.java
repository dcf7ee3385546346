// Stand-in for the Kingdee Cosmic platform class kd.bos.logging.LogFactory.
package kd.bos.logging;

import java.util.logging.Logger;

/**
 * 日志工厂
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(Logger.getLogger(clazz.getName()));
    }
}
