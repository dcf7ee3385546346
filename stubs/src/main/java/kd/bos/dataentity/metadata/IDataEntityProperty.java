// Stand-in for the Kingdee Cosmic platform interface kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

/**
 * 实体属性
 */
public interface IDataEntityProperty {

    String getName();
}
