// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.OperateOption.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作参数：操作执行时读取的变量
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    public String getVariableValue(String key) {
        return variables.get(key);
    }
}
