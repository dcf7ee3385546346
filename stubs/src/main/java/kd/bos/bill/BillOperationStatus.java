// Stand-in for the Kingdee Cosmic platform enum kd.bos.bill.BillOperationStatus.
package kd.bos.bill;

/**
 * 单据的操作状态
 */
public enum BillOperationStatus {
    EDIT
}
