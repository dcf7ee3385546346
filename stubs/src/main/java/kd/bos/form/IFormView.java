// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IFormView.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * 表单视图
 */
public interface IFormView {

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void updateView(String key);
}
