// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.MainEntityType.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 主实体的元数据，读自资源 entitymetadata.properties：
 * 共用数据表的实体（table.实体=数据表所属实体）、基础资料字段（basedata.实体.字段=引用的实体）
 * 与分录的字段（entry.实体.分录=字段,字段）；共用数据表的实体也有该实体的字段
 */
public class MainEntityType extends DynamicObjectType {

    private static final Properties METADATA = new Properties();

    static {
        try (InputStream in = MainEntityType.class.getClassLoader().getResourceAsStream("entitymetadata.properties")) {
            if (in != null) {
                METADATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * 本项目单据的主组织字段
     */
    public String getMainOrg() {
        // Fixed here, unlike the platform, where the main organization field comes from the
        // entity's metadata.
        return "org";
    }

    /**
     * 保存数据的表所属的实体
     */
    public String getTableName() {
        return METADATA.getProperty("table." + getName(), getName());
    }

    /**
     * 基础资料字段引用的实体，不是基础资料字段时为 null
     */
    public String getBaseDataEntity(String field) {
        return METADATA.getProperty("basedata." + getTableName() + "." + field);
    }

    /**
     * 是否分录标识
     */
    public boolean isEntry(String key) {
        return METADATA.getProperty("entry." + getTableName() + "." + key) != null;
    }

    /**
     * 包含该字段的分录，表头字段为 null
     */
    public String getEntryOf(String field) {
        String prefix = "entry." + getTableName() + ".";
        for (String key : METADATA.stringPropertyNames()) {
            if (key.startsWith(prefix) && Arrays.asList(METADATA.getProperty(key).split(",")).contains(field)) {
                return key.substring(prefix.length());
            }
        }
        return null;
    }
}
