// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.bill.BillView.
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;

/**
 * 单据视图：表单标识、打开参数、数据模型与表单插件
 */
public class BillView extends FormView {

    private final List<AbstractBasePlugIn> plugIns = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();

    public BillView(FormShowParameter formShowParameter, AbstractBasePlugIn... plugIns) {
        super(formShowParameter);
        this.model = new AbstractFormDataModel(formShowParameter.getFormId(), this.plugIns);
        for (AbstractBasePlugIn plugIn : plugIns) {
            plugIn.setView(this);
            this.plugIns.add(plugIn);
        }
    }

    public String getFormId() {
        return getFormShowParameter().getFormId();
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    /**
     * 基础资料字段为基础资料控件，分录为分录表格
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        MainEntityType type = new MainEntityType(getFormId());
        // Keys that are neither a base-data field nor an entry give null in this stub, whereas the
        // platform's bill view also returns controls for other fields.
        return (T) controls.computeIfAbsent(key, k -> type.getBaseDataEntity(k) != null
                ? new BasedataEdit(k, type.getBaseDataEntity(k)) : type.isEntry(k) ? new EntryGrid(k) : null);
    }

    /**
     * 宿主：打开新单据，插件注册监听后初始化新数据
     */
    public void open() {
        plugIns.forEach(plugIn -> plugIn.registerListener(new EventObject(this)));
        plugIns.forEach(plugIn -> plugIn.afterCreateNewData(new EventObject(this)));
    }

    /**
     * 宿主：执行操作前通知插件，返回操作执行时读取的表单操作
     */
    public FormOperate invokeOperation(String operateKey) {
        FormOperate formOperate = new FormOperate(operateKey);
        plugIns.forEach(plugIn -> plugIn.beforeDoOperation(new BeforeDoOperationEventArgs(formOperate)));
        return formOperate;
    }
}
