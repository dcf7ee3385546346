// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.BusinessDataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * 业务数据服务
 */
public class BusinessDataServiceHelper {

    /**
     * 新建该实体的数据对象（未保存）
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new MainEntityType(entityName));
    }
}
