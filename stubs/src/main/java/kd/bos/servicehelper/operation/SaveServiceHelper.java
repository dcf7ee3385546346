// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.operation.SaveServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.InMemoryDatabase;

/**
 * 保存服务
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        InMemoryDatabase.save(dataEntities);
    }
}
