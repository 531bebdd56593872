/*
 * Holds two mutable static strings naming a target object and method, shared process-wide.
 */
package landarix.com.kint.landarix;

/*
    全局的一些设置 集合类
 */
public class GlobalSet {
    public static String UnityGameObjectName = "manage_scene";

    public static String UnityMethodName = "DispatchMessageFromNative";
}
