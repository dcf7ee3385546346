// Stand-in for the Kingdee Cosmic platform type kd.bos.logging.Log.
package kd.bos.logging;

import java.util.logging.Logger;

/**
 * 日志，写到 java.util.logging；{} 按顺序填入参数
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        logger.info(message);
    }
}
