package kd.tmc.cfm.common.resource;

/**
 * 借款（cfm）的提示语，所有数据来源（借款、投资、融资、债券）都使用这套措辞
 */
public class CfmBizResource extends AbstractBizResource {
}
