package com.alvonor.talkabout.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.alvonor.talkabout.ui.main.chat.AttachLocFragment;

/**
 * this code is to forbid scrollview scroll when map flinging
 * and you must override method onInterceptTouchEvent
 * */
public class WpHorizontalScrollView extends HorizontalScrollView {

	public WpHorizontalScrollView(Context context) {
		super(context);
	}

	public WpHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When AttachLocFragment.mapTouch is set the scroll view never intercepts, so drags reach
		// the map child instead of scrolling horizontally.
		return (!AttachLocFragment.mapTouch && super.onInterceptTouchEvent(ev));
	}
}
