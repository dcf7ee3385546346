// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.botp.BFTrackerServiceHelper.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.InMemoryDatabase;

/**
 * 单据关联追踪
 */
public class BFTrackerServiceHelper {

    /**
     * 源单为这些单据的下游单据（sourcebillid 为其 id），按实体标识分组
     */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        List<Long> ids = Arrays.asList(billIds);
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject bill : InMemoryDatabase.all()) {
            // entityNumber is ignored here, unlike the platform, which tracks links for that
            // source entity.
            if (bill.get("sourcebillid") != null && ids.contains(bill.getLong("sourcebillid"))) {
                targets.computeIfAbsent(bill.getDataEntityType().getName(), k -> new HashSet<>()).add(bill.getLong("id"));
            }
        }
        return targets;
    }
}
