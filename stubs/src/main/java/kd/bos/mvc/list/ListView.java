// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.list.ListView.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/**
 * 单据列表视图
 */
public class ListView extends FormView {

    private final String billFormId;

    public ListView(String billFormId) {
        super(new FormShowParameter());
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
