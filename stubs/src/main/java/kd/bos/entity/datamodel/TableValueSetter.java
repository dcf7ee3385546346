// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.TableValueSetter.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量新建分录行的取值：字段列表与各行的值
 */
public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter addField(String fieldKey) {
        fields.add(fieldKey);
        return this;
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    List<String> getFields() {
        return fields;
    }

    List<Object[]> getRows() {
        return rows;
    }
}
