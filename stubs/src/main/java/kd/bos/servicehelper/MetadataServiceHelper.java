// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.MetadataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/**
 * 元数据服务
 */
public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
