// Stand-in for the Kingdee Cosmic platform's database: the in-memory store behind the stand-in service helpers.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

/**
 * 内存数据库：保存的单据按 id 存放；按实体读取时看到共用其数据表的各实体的单据
 */
public final class InMemoryDatabase {

    private static final Map<Object, DynamicObject> STORE = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private InMemoryDatabase() {
    }

    /**
     * 保存：没有 id 的对象取一个新 id（各实体间唯一），标记为来自数据库
     */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", NEXT_ID.incrementAndGet());
            }
            object.getDataEntityState().setFromDatabase(true);
            STORE.put(object.getPkValue(), object);
        }
    }

    public static Collection<DynamicObject> all() {
        return Collections.unmodifiableCollection(STORE.values());
    }

    public static void clear() {
        STORE.clear();
    }

    /**
     * 该实体数据表中满足全部条件的单据；分录上的条件有一行满足即可
     */
    public static List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<String> properties = properties(filters, Collections.emptyList());
        return ofTable(entityName).stream()
                .filter(object -> rows(object, properties).stream().anyMatch(valueOf -> passes(filters, valueOf)))
                .collect(Collectors.toList());
    }

    /**
     * 平铺查询：按字段原文取值成行；字段或条件含分录时每个满足条件的分录行一行
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DynamicObject object : ofTable(entityName)) {
            for (Function<String, Object> valueOf : rows(object, properties(filters, fields))) {
                if (passes(filters, valueOf)) {
                    DynamicObject row = result.addNew();
                    fields.forEach(field -> row.set(field, valueOf.apply(field)));
                }
            }
        }
        if (orderBy != null) {
            // Only one sort field with an optional asc or desc is read here; the platform also
            // takes a comma-separated list of fields.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> (Comparable) row.get(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            result.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return result;
    }

    private static List<DynamicObject> ofTable(String entityName) {
        String table = new MainEntityType(entityName).getTableName();
        return STORE.values().stream()
                .filter(object -> table.equals(new MainEntityType(object.getDataEntityType().getName()).getTableName()))
                .collect(Collectors.toList());
    }

    private static List<String> properties(QFilter[] filters, List<String> fields) {
        List<String> properties = new ArrayList<>(fields);
        Arrays.stream(filters).forEach(filter -> properties.addAll(filter.getProperties()));
        return properties;
    }

    /**
     * 取值方式：属性名以分录开头时取当前分录行的值，否则取表头的值
     */
    private static List<Function<String, Object>> rows(DynamicObject object, List<String> properties) {
        String entry = properties.stream().filter(p -> p.contains("."))
                .map(p -> p.substring(0, p.indexOf('.')))
                .filter(head -> object.get(head) instanceof DynamicObjectCollection)
                .findFirst().orElse(null);
        List<Function<String, Object>> rows = new ArrayList<>();
        if (entry == null) {
            rows.add(object::get);
            return rows;
        }
        for (DynamicObject row : object.getDynamicObjectCollection(entry)) {
            rows.add(p -> p.startsWith(entry + ".") ? row.get(p.substring(entry.length() + 1)) : object.get(p));
        }
        return rows;
    }

    private static boolean passes(QFilter[] filters, Function<String, Object> valueOf) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(valueOf));
    }
}
