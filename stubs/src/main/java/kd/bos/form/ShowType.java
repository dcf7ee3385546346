// Stand-in for the Kingdee Cosmic platform enum kd.bos.form.ShowType.
package kd.bos.form;

/**
 * 表单的打开方式
 */
public enum ShowType {
    MainNewTabPage
}
