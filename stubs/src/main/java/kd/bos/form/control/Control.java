// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Control.
package kd.bos.form.control;

/**
 * 表单控件
 */
public class Control {

    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
