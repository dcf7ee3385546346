// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.QueryServiceHelper.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.orm.query.QFilter;

/**
 * 查询服务：返回以字段原文为键的平铺行
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return InMemoryDatabase.query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return InMemoryDatabase.query(entityName, selectFields, filters, orderBy);
    }
}
