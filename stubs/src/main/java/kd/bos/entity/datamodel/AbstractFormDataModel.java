// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.AbstractFormDataModel.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Objects;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.InMemoryDatabase;
import kd.bos.orm.query.QFilter;

/**
 * 表单的数据模型：持有表单实体的一个新数据对象；值改变时通知表单插件（初始化期间除外）
 */
public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final DynamicObject dataEntity;
    private final List<AbstractBasePlugIn> plugIns;
    private boolean initializing;

    public AbstractFormDataModel(String entityName, List<AbstractBasePlugIn> plugIns) {
        this.type = new MainEntityType(entityName);
        this.dataEntity = new DynamicObject(type);
        this.plugIns = plugIns;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    /**
     * 分录字段设到包含它的分录的该行
     */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entryKey = type.getEntryOf(key);
        DynamicObject target = entryKey == null ? dataEntity : getEntryRowEntity(entryKey, rowIndex);
        Object oldValue = target.get(key);
        Object newValue = toStoredValue(key, value);
        target.set(key, newValue);
        if (!initializing && !Objects.equals(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key,
                    new ChangeData[]{new ChangeData(rowIndex, newValue)});
            plugIns.forEach(plugIn -> plugIn.propertyChanged(args));
        }
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return dataEntity.getDynamicObjectCollection(entryKey).get(rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        dataEntity.getDynamicObjectCollection(entryKey).clear();
    }

    /**
     * 批量新建分录行，不触发值改变
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryKey);
        for (Object[] rowValues : values.getRows()) {
            DynamicObject row = entry.addNew();
            for (int i = 0; i < values.getFields().size(); i++) {
                String field = values.getFields().get(i);
                row.set(field, toStoredValue(field, rowValues[i]));
            }
        }
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    /**
     * 基础资料字段设 Long 时，按该字段引用的实体取出 id 对应的资料
     */
    private Object toStoredValue(String key, Object value) {
        String baseEntity = type.getBaseDataEntity(key);
        if (baseEntity == null || !(value instanceof Long)) {
            return value;
        }
        List<DynamicObject> found = InMemoryDatabase.load(baseEntity, new QFilter[]{new QFilter("id", "=", value)});
        return found.isEmpty() ? null : found.get(0);
    }
}
