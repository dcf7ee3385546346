// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

/**
 * 数据对象的状态：是否来自数据库
 */
public class DataEntityState {

    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
