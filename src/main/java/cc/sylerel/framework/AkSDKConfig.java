package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;

/**
 * The logged-in user and the role that entered the game, set by the SDK's login and role entry.
 */
public class AkSDKConfig {
    public static String sUid;
    public static String sNewUid;
    public static String sUserName;
    /**
     * Null until a role enters. SdkHostCase resets it to null before each test.
     */
    public static AkRoleParam onEnterRoleInfo;
}
