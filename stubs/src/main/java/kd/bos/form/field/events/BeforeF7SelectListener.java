// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.field.events.BeforeF7SelectListener.
package kd.bos.form.field.events;

/**
 * F7 选择前监听
 */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
