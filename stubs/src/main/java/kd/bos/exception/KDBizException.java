// Stand-in for the Kingdee Cosmic platform class kd.bos.exception.KDBizException.
package kd.bos.exception;

/**
 * 业务异常
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
