package com.alvonor.talkabout.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: every time it shows or hides, the listener
 * gets the new state and the keyboard's height (0 when hidden).
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private boolean mShowFlag = false;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        // Listening starts at construction, before any listener is set; a change seen then only
        // updates mShowFlag.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mContentView.getRootView().getHeight();
        // The gap below the visible frame, in pixels: a root height of 1920 with a visible bottom
        // of 1100 gives 820.
        int keyboardHeight = screenHeight - visible.bottom;
        // Less than a quarter of the screen hidden is taken for system bars, not a keyboard.
        boolean show = keyboardHeight > screenHeight / 4;
        // Only a flip between shown and hidden is reported; a height change while the keyboard
        // stays shown is not.
        if (show != mShowFlag) {
            mShowFlag = show;
            if (mKeyBoardListener != null) {
                // Hidden reports 0, not the leftover gap taken by system bars.
                mKeyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
