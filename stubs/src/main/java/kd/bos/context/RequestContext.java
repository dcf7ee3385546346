// Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContext (sign-in is not rebuilt: the host sets the user).
package kd.bos.context;

/**
 * 请求上下文：当前用户由宿主设置
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
