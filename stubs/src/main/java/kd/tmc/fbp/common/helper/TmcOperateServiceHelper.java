// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.TmcOperateServiceHelper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 执行单据操作。替身只有“保存”：交给 SaveServiceHelper。
 */
public final class TmcOperateServiceHelper {

    private TmcOperateServiceHelper() {
    }

    /** 执行操作 operationKey；"save" 之外的操作替身不支持。 */
    public static void execOperate(String operationKey, String entityName, DynamicObject[] dataEntities,
            OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException("stand-in has no operation '" + operationKey + "'");
        }
        SaveServiceHelper.save(dataEntities);
    }
}
