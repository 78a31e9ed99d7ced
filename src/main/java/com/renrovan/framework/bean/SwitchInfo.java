package com.renrovan.framework.bean;

/**
 * An on/off switch that MiddleUtils holds for login and pay.
 */
public class SwitchInfo {
    private final boolean status;

    public SwitchInfo(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
