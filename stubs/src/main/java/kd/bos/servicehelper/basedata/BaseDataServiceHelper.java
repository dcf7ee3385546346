// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * 基础资料服务
 */
public class BaseDataServiceHelper {

    /**
     * 该组织可用的基础资料：最简形式为该组织创建的基础资料
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
