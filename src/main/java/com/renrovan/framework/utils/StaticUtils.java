/*
 * Holds process-wide flags shared through static access; MiddleUtils.resetKickFlag clears the
 * first two.
 */
package com.renrovan.framework.utils;

public class StaticUtils {
    public static Boolean sIsKickSuccess = false;
    public static Boolean sIsPromptAlreadyShow = false;
    
    /**
     * 是否显示过休息时间提醒弹窗（仅在本次应用启动周期内有效，不持久化）
     */
    public static boolean hasShownRestDurationDialog = false;
}
