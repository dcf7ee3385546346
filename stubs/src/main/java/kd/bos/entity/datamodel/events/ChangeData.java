// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.events.ChangeData.
package kd.bos.entity.datamodel.events;

/**
 * 一次值改变：行号、旧值、新值
 */
public class ChangeData {

    private final int rowIndex;
    private final Object oldValue;
    private final Object newValue;

    public ChangeData(int rowIndex, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
