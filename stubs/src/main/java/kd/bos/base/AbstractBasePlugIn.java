// Stand-in for the Kingdee Cosmic platform class kd.bos.base.AbstractBasePlugIn.
package kd.bos.base;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 表单插件基类：事件方法默认为空
 */
public class AbstractBasePlugIn {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    /**
     * 宿主：把插件挂到视图上
     */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }
}
