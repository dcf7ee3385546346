// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.FormOperate.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/**
 * 表单操作：操作标识与操作执行时读取的参数
 */
public class FormOperate {

    private final String operateKey;
    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
