package com.alvonor.talkabout.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvonor.talkabout.ui.welcome.WelcomeActivity;

import java.util.Stack;

/**
 * Keeps the app's open activities (BaseActivity adds and removes itself) so that the whole app can be
 * closed or started again from its launcher screen.
 */
public class AppManager {

    private static AppManager instance;
    /**
     * Stack's methods are synchronized; getAppManager is synchronized only for creating the single
     * instance.
     */
    private final Stack<Activity> mActivityStack = new Stack<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * Drops the activity from the stack; called from its onDestroy.
     */
    public void finishActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    private void finishAllActivity() {
        // Iterates a copy so that changes to the stack during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new Stack<Activity>() {{ addAll(mActivityStack); }}) {
            // Activities already finishing are skipped, so finish is not asked twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared now; the activities' later onDestroy calls remove from an empty stack, which
        // does nothing.
        mActivityStack.clear();
    }

    /**
     * Leaves the app: every open activity is closed.
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }

    /**
     * Closes everything and starts from the launcher screen, which decides the route from the stored settings.
     */
    public void AppInit(Context context) {
        finishAllActivity();
        // The application context is used because the calling activity is being finished.
        Intent intent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
        // NEW_TASK is needed to start from a non-activity context; CLEAR_TASK empties the task so
        // only WelcomeActivity is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Restarts the app so that a changed setting such as the language applies to every screen.
     */
    public void restartApplication2(Activity activity) {
        AppInit(activity);
    }
}
