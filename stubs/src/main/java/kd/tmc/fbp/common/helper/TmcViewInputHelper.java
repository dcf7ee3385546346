// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.TmcViewInputHelper.
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 界面取值辅助。
 */
public final class TmcViewInputHelper {

    private TmcViewInputHelper() {
    }

    /** 给字段赋值而不触发值改变事件（在 beginInit/endInit 之间赋值）。 */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        formModel.beginInit();
        try {
            formModel.setValue(key, value);
        } finally {
            formModel.endInit();
        }
    }
}
