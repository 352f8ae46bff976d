package com.alvonor.talkabout.application;

/**
 * Global compile option
 * put all feature switches in here to control the entire application
 */
public class CompileOption {
    /**
     * Constant false, so auto location updates are never started from TaApplication.onCreate.
     */
    public static final boolean autoUpdate = false;
    public static final boolean purchaseFunction = false;

    /**
     * Feature switches read at runtime; changing the constants above changes the whole app.
     */
    public static boolean isNeedPurchaseFunction(){
        return purchaseFunction;
    }

    public static boolean isSwitchAppSettingsAutoUpdateShow(){
        return autoUpdate;
    }
}
