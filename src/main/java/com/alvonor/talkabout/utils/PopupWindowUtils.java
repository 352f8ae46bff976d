/*
 * Shows a PopupWindow beside, below or at the bottom of a given view, and keeps only the most
 * recent one in a static field. Each show method first calls dismiss() to close the previous
 * popup. It then builds a new window with a transparent background, outside-touch dismissal and
 * the shared animation style, positions it and returns it. dismiss() closes whatever window is
 * currently stored.
 */
package com.alvonor.talkabout.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alvonor.talkabout.R;

/**
 * 弹出框
 */
public class PopupWindowUtils {
    /**
     * Only one popup is tracked at a time. The field is replaced by the next show call, not
     * cleared, so after dismiss() it still refers to the closed window.
     */
    private static PopupWindow mPopupWindow;

    /**
     * 显示在指定控件的右上角
     */
    public static PopupWindow showRightFollowPopupWindow(Activity activity, View contentView, View followView, boolean isEditTitle) {
        // 关闭pop窗
        PopupWindowUtils.dismiss();
        // 初始化pop窗
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置为透明背景才能通过监听事件返回键取消pop窗
        mPopupWindow.setOutsideTouchable(true);// 点击外部可关闭pop窗
        mPopupWindow.setFocusable(true);
        // 获取屏幕高宽分辨率
        mPopupWindow.setAnimationStyle(R.style.popup_anim_style);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is needed because with Gravity.RIGHT the x offset counts leftward from the
        // screen's right edge.
        final int screenWidth = dm.widthPixels;// 屏幕宽度
        final int screenHeight = dm.heightPixels;// 屏幕高度

        // 控件位置
        int[] location = new int[2];
        // Absolute screen coordinates of followView's top-left corner, which match the
        // screen-based offsets passed to showAtLocation.
        followView.getLocationOnScreen(location);
        int followviewX = location[0];
        int followviewY = location[1];

        int margin = MethodUtil.dip2px(activity, 5);
        if (isEditTitle) {
            // Puts the popup's right edge margin px past followView's right edge and its top
            // margin px above followView's top. E.g. screen 1080, followView at x 900 with width
            // 100, margin 15: offset 1080-900-100-15 = 65, so the right edge lands at 1015.
            mPopupWindow.showAtLocation(followView, Gravity.TOP | Gravity.RIGHT,
                    screenWidth - followviewX-followView.getWidth() - margin, followviewY - margin);

        }else{
            // Here the popup's right edge sits at followView's left edge, so the popup opens to
            // its left with the same vertical offset.
            mPopupWindow.showAtLocation(followView, Gravity.TOP | Gravity.RIGHT,
                    screenWidth - followviewX, followviewY - margin);
        }

        return mPopupWindow;
    }

    /**
     * 显示在跟指定控件右对齐、底部对齐 的弹框
     */
    public static PopupWindow showRightFollowBottomAlignPopupWindow(Activity activity, View contentView, View followView) {
        // 关闭pop窗
        PopupWindowUtils.dismiss();
        // 初始化pop窗
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置为透明背景才能通过监听事件返回键取消pop窗
        mPopupWindow.setOutsideTouchable(true);// 点击外部可关闭pop窗
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.popup_anim_style);

        // 控件位置
        int[] location = new int[2];
        followView.getLocationOnScreen(location);
        int followviewHeight = followView.getHeight();
        int followviewY = location[1];

        // UNSPECIFIED specs give the content's natural size before it is shown, which the x
        // position below needs.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();

        int margin = MethodUtil.dip2px(activity, 5);
        // x puts the popup's right edge margin px past followView's horizontal centre, using
        // getRight() in the parent's coordinates. E.g. right 600, width 200, popup 300, margin 15:
        // 600-100-300+15 = 215, so the right edge is at 515. y is followView's screen bottom.
        mPopupWindow.showAtLocation(followView, Gravity.TOP | Gravity.LEFT,
                followView.getRight() - followView.getWidth()/2 - width + margin, followviewHeight + followviewY);
        return mPopupWindow;
    }

    /**
     * 显示在指定控件的下方
     */
    public static PopupWindow showBottomFollowPopupWindow(Activity activity, View contentView, View followView) {
        // 关闭pop窗
        PopupWindowUtils.dismiss();
        // 初始化pop窗
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置为透明背景才能通过监听事件返回键取消pop窗
        mPopupWindow.setOutsideTouchable(true);// 点击外部可关闭pop窗
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.popup_anim_style);
        // Anchors the popup under followView's bottom-left corner, so no offsets are computed
        // here.
        mPopupWindow.showAsDropDown(followView);
        return mPopupWindow;
    }

    /**
     * 底部对齐
     */
    public static PopupWindow showBottomPopupWindow(View contentView, View destView, boolean canDismiss) {
        // 关闭pop窗
        PopupWindowUtils.dismiss();
        // Full width and wrap-content height, shown at the bottom-left of destView's window with
        // zero offsets, so the popup spans the bottom edge.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //为使键盘不遮盖输入框，设置
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置为透明背景才能通过监听事件返回键取消pop窗
        mPopupWindow.setOutsideTouchable(canDismiss);// 点击外部可关闭pop窗
        // canDismiss drives both flags. With false, touches outside do not close the popup and the
        // window takes no focus.
        mPopupWindow.setFocusable(canDismiss);
        mPopupWindow.setAnimationStyle(R.style.popup_anim_style);
        mPopupWindow.showAtLocation(destView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }


    /**
     * 关闭pop窗
     */
    public static void dismiss() {
        // The null check covers calls made before any popup was shown, and isShowing skips a
        // window that has already closed.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
