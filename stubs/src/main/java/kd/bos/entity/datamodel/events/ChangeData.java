// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.events.ChangeData.
package kd.bos.entity.datamodel.events;

/**
 * 一次值改变：行号与新值
 */
public class ChangeData {

    private final int rowIndex;
    private final Object newValue;

    public ChangeData(int rowIndex, Object newValue) {
        this.rowIndex = rowIndex;
        this.newValue = newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
