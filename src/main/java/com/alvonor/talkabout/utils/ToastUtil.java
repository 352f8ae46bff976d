package com.alvonor.talkabout.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtil
{
    private static Toast toast;

    /**
     * 显示吐司
     *
     * @param c        上下文
     * @param text     吐司的文本
     * @param duration 时长
     */
    public static void show(Context c, CharSequence text, int duration) {
        // A single Toast is reused so that rapid calls replace the text instead of queueing
        // separate toasts.
        if (toast == null) {
            toast = Toast.makeText(c, text, duration);
        } else {
            // The reused toast takes this call's text and duration.
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    /**
     * 显示吐司
     *
     * @param c        上下文
     * @param resId    吐司的文本ID
     * @param duration 时长
     */
    public static void show(Context c, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(c, resId, duration);
        } else {
            // setText(resId) resolves the string through the toast's original context.
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();
    }


    /**
     * 显示吐司，复用时同时更新时长
     */
    public static void showNoRToast(Context context, String text, int duration) {
            if (toast == null) {
                toast = Toast.makeText(context, text, duration);
            } else {
                toast.setText(text);
                // Like show(), this also updates the duration of the reused toast.
                toast.setDuration(duration);
            }
            toast.show();
    }

}
