/*
 * Tracks whether any activity of the app is started or resumed by counting lifecycle callbacks,
 * and re-applies the stored app language as each activity is created. The counters change only in
 * the callbacks, and each setter acts only when its derived flag flips, so becoming visible
 * triggers one message sync on the application.
 */
package com.alvonor.talkabout.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alvonor.talkabout.utils.LanguageUtil;

public class AppLifecycleCheck implements Application.ActivityLifecycleCallbacks {

    private static AppLifecycleCheck instance;
    private static Context mContext;
    private final String TAG = "AppLifecycleCheck";

    private int resumed;
    private int started;

    private boolean isVisible = false;
    private boolean isInForeground = false;

    private AppLifecycleCheck(Context context){
        mContext = context;
    }

    /**
     * Lazily created singleton: only the first context passed is kept and later arguments are
     * ignored, and setVisible casts that context to TaApplication.
     */
    public static AppLifecycleCheck getInstance(Context context) {
        if (instance == null) instance = new AppLifecycleCheck(context);
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        switchAppLanguage(activity);
    }

    /**
     * set language when activity created
     * @param activity
     */
    private void switchAppLanguage(Activity activity) {
        String language = LanguageUtil.getAppLocale(activity);
        LanguageUtil.switchAppLanguage(activity, language);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        /* not implement */
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed; setForeground(resumed > 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --resumed; setForeground(resumed > 0);
    }

    /**
     * Counting rather than a flag keeps the app visible across activity switches: A started (1), B
     * started (2), A stopped (1) leaves started above zero, so no sync fires.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        ++started; setVisible(started > 0);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --started; setVisible(started > 0);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        /* not implement */
    }

    /**
     * The early return means the server sync runs only on the false-to-true edge.
     */
    private void setVisible(boolean b) {
        if (isVisible == b) return;
        isVisible = b;

        if (b) {
            Log.i(TAG, "turn to forground, sync messages");
            ((TaApplication)mContext).syncMessageFromServer();
        }

        Log.w(TAG, "App Visiblility Changed -> application is visible: "+isVisible);
    }

    private void setForeground(boolean b) {
        if (isInForeground == b) return;
        isInForeground = b;
        Log.w(TAG, "App In Foreground Changed -> application is in foreground: "+isInForeground);
    }

    /**
     * Answers from isVisible, the started/stopped flag, not from isInForeground.
     */
    public boolean isForeground() {
        return isVisible;
    }
}
