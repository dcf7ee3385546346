// Stand-in for the TMC foundation library class kd.tmc.fbp.common.helper.TmcDataServiceHelper.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.orm.query.QFilter;

/**
 * 数据读取：交给平台替身的内存库。内存库总是给出整个对象，所以选取字段不起作用。
 */
public final class TmcDataServiceHelper {

    private TmcDataServiceHelper() {
    }

    /** 该实体（含同表实体）中满足全部条件的对象。 */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return InMemoryDatabase.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** 该实体中 id 属于 pks 的对象。 */
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        QFilter idFilter = new QFilter("id", "in", Arrays.asList(pks));
        return InMemoryDatabase.load(type.getName(), new QFilter[]{idFilter}).toArray(new DynamicObject[0]);
    }

    /** 按主键取一个对象，没有时为 null。 */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> found = InMemoryDatabase.load(entityName, new QFilter[]{new QFilter("id", "=", pk)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** 按主键取一个对象，没有时为 null；选取字段不起作用。 */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    /** 是否有满足全部条件的对象。 */
    public static boolean exists(String entityName, QFilter[] filters) {
        return !InMemoryDatabase.load(entityName, filters).isEmpty();
    }

    /** 数据包是否已在库中（保存过或从库中加载）。 */
    public static boolean isFromDatabase(ExtendedDataEntity dataEntity) {
        return dataEntity.getDataEntity().getDataEntityState().getFromDatabase();
    }
}
