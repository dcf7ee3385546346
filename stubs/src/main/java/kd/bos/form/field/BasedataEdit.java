// Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.BasedataEdit.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/**
 * 基础资料字段控件
 */
public class BasedataEdit extends Control {

    private final String baseEntityId;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, String baseEntityId) {
        super(key);
        this.baseEntityId = baseEntityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /**
     * 宿主：用户点击 F7 按钮，监听者设置后返回将打开的引用实体列表参数
     */
    public ListShowParameter clickF7() {
        // This method exists only for the host; the platform itself builds the list parameter and
        // raises this event when F7 is pressed.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId(baseEntityId);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, this::getKey, listShowParameter);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        return listShowParameter;
    }
}
