// Stand-in for the TMC foundation library class kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 单据操作校验器基类：平台先取 getSelector() 加载字段，再调 validate，最后展示校验器记下的消息。
 * 消息按数据包（ExtendedDataEntity 实例）分别记录，保持添加顺序。
 */
public abstract class AbstractTmcBizOppValidator {

    private final Map<ExtendedDataEntity, List<String>> messages = new IdentityHashMap<>();

    /** 每个单据校验都要加载的字段；返回新的可修改列表，子类在其上追加。 */
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("id");
        selector.add("billno");
        selector.add("billstatus");
        selector.add("org");
        return selector;
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities);

    /** 记一条错误消息。 */
    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        record(dataEntity, message);
    }

    /** 记一条消息（与错误消息记在同一列表）。 */
    protected void addMessage(ExtendedDataEntity dataEntity, String message) {
        record(dataEntity, message);
    }

    /** 宿主读取：该数据包上记下的消息（按添加顺序），没有时为空列表。 */
    public List<String> getMessages(ExtendedDataEntity dataEntity) {
        return messages.getOrDefault(dataEntity, new ArrayList<>());
    }

    private void record(ExtendedDataEntity dataEntity, String message) {
        messages.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }
}
