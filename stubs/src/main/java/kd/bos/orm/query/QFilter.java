// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 过滤条件：属性 比较符 值；and/or 把条件接在本条件之后（从左到右求值）并返回本条件
 */
public class QFilter {

    private final String property;
    private final String compareType;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String compareType, Object value) {
        return and(new QFilter(property, compareType, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * 各条件（含接上的条件）的属性
     */
    List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        nests.forEach(nest -> properties.addAll(nest.getProperties()));
        return properties;
    }

    /**
     * 按属性取值判断是否满足条件
     */
    boolean test(Function<String, Object> valueOf) {
        boolean result = compare(valueOf.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(valueOf) : result || nests.get(i).test(valueOf);
        }
        return result;
    }

    private boolean compare(Object actual) {
        // This stub handles only =, !=, >, in and not in. Any other compare type, such as < or
        // like, throws IllegalArgumentException here, whereas the platform's QFilter accepts those
        // operators.
        switch (compareType) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case ">":
                return actual != null && value != null && order(actual, value) > 0;
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            default:
                throw new IllegalArgumentException(compareType);
        }
    }

    private Collection<?> values() {
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
    }

    /**
     * 引用的对象按其 id、数值按大小、布尔按 "1"/"0"、其余按文本比较
     */
    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return x == y;
        }
        return order(x, y) == 0;
    }

    private static int order(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof Number && y instanceof Number) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + compareType + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : Objects.toString(value)));
        for (int i = 0; i < nests.size(); i++) {
            QFilter nest = nests.get(i);
            String nestText = nest.nests.isEmpty() ? nest.toString() : "(" + nest + ")";
            text.append(nestIsAnd.get(i) ? " AND " : " OR ").append(nestText);
        }
        return text.toString();
    }
}
