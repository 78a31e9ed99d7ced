package com.t4f.aics.diagnose;

import java.util.List;

/**
 * Static forms of the IDiagnose default methods, taking the instance as _this. Their results must
 * match the interface defaults.
 */
public final /* synthetic */ class IDiagnose$_CC {
    public static long $default$getIntendTime(IDiagnose _this) {
        int total = _this.getTotal();
        // Same seconds-to-milliseconds rule: total 3 gives 3000, otherwise 0.
        return total > 0 ? total * 1000 : 0L;
    }

    public static boolean $default$isExecuted(IDiagnose _this) {
        int status = _this.getStatus();
        // Must stay equal to IDiagnose.isExecuted, so only 10002 and 10003 count.
        return status == 10003 || status == 10002;
    }

    public static boolean $default$cancel(IDiagnose _this, boolean onlyForNow) {
        return false;
    }

    public static int $default$getExecuteOrder(IDiagnose _this) {
        return 0;
    }

    public static Object $default$getName(IDiagnose _this) {
        return null;
    }

    public static List $default$getResult(IDiagnose _this) {
        return null;
    }

    public static int $default$getStatus(IDiagnose _this) {
        return 10000;
    }

    public static int $default$getTotal(IDiagnose _this) {
        return 0;
    }

    public static boolean $default$isDisableUi(IDiagnose _this) {
        return false;
    }

    public static boolean $default$isInterrupted(IDiagnose _this) {
        return false;
    }

    public static boolean $default$isOpenChildren(IDiagnose _this) {
        return false;
    }

    public static boolean $default$setOpenChildren(IDiagnose _this, boolean open) {
        return false;
    }

    public static boolean $default$setStatus(IDiagnose _this, int status) {
        return false;
    }
}
