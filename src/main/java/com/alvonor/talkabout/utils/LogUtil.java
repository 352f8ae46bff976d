package com.alvonor.talkabout.utils;

import android.util.Log;

/**
 * Tagged logger: messages below the level given at creation are dropped.
 */
public class LogUtil {

    public enum LogLevel {
        V, D, I, W, E
    }

    private final String mTag;
    private final LogLevel mLevel;

    public LogUtil(String tag, LogLevel level) {
        mTag = tag;
        mLevel = level;
    }

    public void i(String msg) {
        if (mLevel.compareTo(LogLevel.I) <= 0) {
            Log.i(mTag, msg);
        }
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }
}
