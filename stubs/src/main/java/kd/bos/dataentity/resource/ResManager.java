// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

/**
 * 多语言资源：只有中文，返回原文
 */
public class ResManager {

    public static String loadKDString(String text, String resId, String systemType, Object... args) {
        return text;
    }
}
