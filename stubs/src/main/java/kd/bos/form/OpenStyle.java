// Stand-in for the Kingdee Cosmic platform class kd.bos.form.OpenStyle.
package kd.bos.form;

/**
 * 打开样式
 */
public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
