/*
 * Builds and shows AlertDialogs from static helpers and keeps some of them in static fields so
 * they can be dismissed later. showAlertDialog and showSingleDialog share the dialog field, which
 * dismissDialog and isShowing inspect. The switch-channel and radio-response dialogs each have
 * their own field and dismiss method. showSingleDialogWithTitle keeps no reference, so only its
 * button or its timeout closes it. The timed variants schedule a one-shot Timer that dismisses the
 * dialog and then cancels itself.
 */
package com.alvonor.talkabout.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {

    /**
     * Holds only the most recent dialog from showAlertDialog or showSingleDialog; each new one
     * replaces the reference.
     */
    private static Dialog dialog;

    private static Dialog mSwitchChannleDialog;
    private static Dialog mRadioResponseAlertDialog;
    /**
     * Ignores the dialog passed to the click and dismisses whatever the shared field holds. That
     * is the dialog built in showAlertDialog unless a later call has replaced it.
     */
    private static DialogInterface.OnClickListener dismissClickListener = (dialog, which) -> dismissDialog();


    /**
     * 显示系统默认的dialog
     *
     * @param cancelable 是否可以取消
     * @param title      标题，为空则不设置
     * @param msgInfo    内容
     * @param btn1Text   左侧按钮, 为空则不显示
     * @param listener1  第一个按钮
     * @param btn2Text   右侧按钮, 为空则不显示
     * @param listener2  第二个按钮
     * @return 显示的dialog
     */
    public static Dialog showAlertDialog(Context context, boolean cancelable, String title,
                                         String msgInfo, String btn1Text, DialogInterface.OnClickListener listener1,
                                         String btn2Text, DialogInterface.OnClickListener listener2) {
        // 取消之前弹框
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 设置标题
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // 设置内容
        builder.setMessage(msgInfo);
        // 设置按钮1
        if (!TextUtils.isEmpty(btn1Text)) {
            // An empty or null label leaves the button out, and a null listener falls back to
            // dismissClickListener.
            builder.setNegativeButton(btn1Text, listener1 == null ?
                    dismissClickListener : listener1);
        }
        // 设置按钮2
        if (!TextUtils.isEmpty(btn2Text)) {
            builder.setPositiveButton(btn2Text, listener2 == null ?
                    dismissClickListener : listener2);
        }
        // 创建一个一个窗口对话框（AlertDialog）
        dialog = builder.create();
        // When cancelable is false, Back and touches outside do not close the dialog.
        dialog.setCancelable(cancelable);
        dialog.show();

        return dialog;
    }

    /**
     * Unlike showAlertDialog, this does not dismiss an earlier dialog first. It only overwrites
     * the shared field and leaves the earlier dialog on screen.
     */
    public static void showSingleDialog(Context context, String msgInfo, String btn2Text, int timeout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgInfo);
        builder.setPositiveButton(btn2Text, (dialog, which) -> dialog.dismiss());

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // 自动取消
        final Dialog timed = dialog;
        // A timeout of zero or less shows the dialog with no automatic close.
        if (timeout > 0) {
            // Each call starts its own Timer thread, which the task ends by cancelling the timer
            // after its single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread rather than the main thread; dismiss posts to the
                    // dialog's own thread. It closes this dialog, not whatever the shared field
                    // holds by then.
                    timed.dismiss();
                    timer.cancel();
                }
            }, timeout);
        }
    }
    public static void showSingleDialogWithTitle(Context context, String pindTitle,String msgInfo, String btn2Text, int timeout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(pindTitle);
        builder.setMessage(msgInfo);
        builder.setPositiveButton(btn2Text, (dialog, which) -> dialog.dismiss());

        // A local variable rather than the shared field, so dismissDialog and isShowing never see
        // this dialog.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // 自动取消
        if (timeout > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.dismiss();
                    timer.cancel();
                }
            }, timeout);
        }
    }

    public static void showSwitchChannelDialog(Context context, String title, String msgInfo, String btn2Text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msgInfo);
        builder.setPositiveButton(btn2Text, (dialog, which) -> dialog.dismiss());

        // Stored for dismissSwitchChannelDialog; a second call replaces the reference without
        // closing the first dialog.
        mSwitchChannleDialog = builder.create();
        mSwitchChannleDialog.setCancelable(false);
        mSwitchChannleDialog.show();

    }


    public static void showRadioResponseAlertDialog(Context context, String title, String msgInfo, String btn2Text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msgInfo);
        builder.setPositiveButton(btn2Text, (dialog, which) -> dialog.dismiss());

        mRadioResponseAlertDialog = builder.create();
        mRadioResponseAlertDialog.setCancelable(false);
        mRadioResponseAlertDialog.show();
    }


    /**
     * Does nothing when no dialog is tracked or the tracked one is already closed.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }

    }

    public static void dismissSwitchChannelDialog() {

        if (mSwitchChannleDialog != null && mSwitchChannleDialog.isShowing()) {
            try {
                // Exceptions from the dismiss are logged and swallowed, so a failed close does not
                // reach the caller.
                if (mSwitchChannleDialog.getContext() != null) {
                    mSwitchChannleDialog.dismiss();
                }
            } catch (Exception e) {
                Log.i("DialogUtil", "e: " + e);
            }
        }
    }

    public static void dismissRadioResponseALertDialog() {

        if (mRadioResponseAlertDialog != null && mRadioResponseAlertDialog.isShowing()) {
            try {
                if (mRadioResponseAlertDialog.getContext() != null) {
                    mRadioResponseAlertDialog.dismiss();
                }
            } catch (Exception e) {
                Log.i("DialogUtil", "e: " + e);
            }
        }
    }


}
