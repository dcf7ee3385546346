// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.form.FormView.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/**
 * 表单视图：记下打开的表单、提示与分录单元格的可用状态，供宿主读取
 */
public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private FormShowParameter shownForm;
    private String tipNotification;
    private final Map<String, Boolean> enables = new HashMap<>();

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public <T extends Control> T getControl(String key) {
        // Always null in this stub; the platform's form view returns the control for the key.
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        // Always null here, while the platform's form view returns its data model.
        return null;
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enables.put(key + "#" + rowIndex, enable);
        }
    }

    /**
     * 宿主：单元格是否可用（未设置时可用）
     */
    public boolean isEnable(String key, int rowIndex) {
        return enables.getOrDefault(key + "#" + rowIndex, true);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForm = parameter;
    }

    /**
     * 宿主：最近打开的表单
     */
    public FormShowParameter getShownForm() {
        return shownForm;
    }

    @Override
    public void showTipNotification(String message) {
        tipNotification = message;
    }

    /**
     * 宿主：最近显示的提示
     */
    public String getTipNotification() {
        return tipNotification;
    }

    @Override
    public void updateView(String key) {
        // 内存中的表单没有界面需要刷新
    }
}
