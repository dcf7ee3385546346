// Stand-in for the Kingdee Cosmic platform enum kd.bos.bill.OperationStatus.
package kd.bos.bill;

/**
 * 界面的操作状态
 */
public enum OperationStatus {
    /**
     * This stub has only EDIT; the platform enum also has ADDNEW and VIEW.
     */
    EDIT
}
