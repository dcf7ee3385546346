// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.BeforeDoOperationEventArgs.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * 操作执行前事件参数，事件源为表单操作
 */
public class BeforeDoOperationEventArgs extends EventObject {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
