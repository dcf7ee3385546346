// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.EntryGrid.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * 分录表格
 */
public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /**
     * 宿主：用户点击某行某字段的超链接
     */
    public void clickHyperLink(String fieldName, int rowIndex) {
        // This method exists only for the host; in the platform the event comes from a user's
        // click.
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperClickListeners.forEach(listener -> listener.hyperLinkClick(evt));
    }
}
