package kd.tmc.cfm.common.resource;

/**
 * 按单据的数据来源取提示语资源
 */
public class BizResourceFactory {

    public BizResourceFactory() {
    }

    /**
     * 取数据来源对应的提示语资源
     *
     * @param dataSource 单据的数据来源（datasource）
     * @return 提示语资源；各数据来源的措辞相同，均为借款的提示语
     */
    public AbstractBizResource getBizResource(String dataSource) {
        // dataSource is ignored; every source gets a new CfmBizResource.
        return new CfmBizResource();
    }
}
