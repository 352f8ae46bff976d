/*
 * Base activity that calls AppManager's addActivity on create and finishActivity on destroy,
 * starts other activities with a fade transition, and hides the soft keyboard on touch. The
 * instance helpers delegate to the static openActivity overloads, which build the Intent, then
 * apply the fade. Touch handling runs in dispatchTouchEvent: on a press it asks isShouldHideInput
 * whether the focused view is an EditText touched outside its bounds, calls hideSoftInput if so,
 * and always passes the event on.
 */
package com.alvonor.talkabout.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alvonor.talkabout.ui.AppManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(this, pClass);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void openActivity(Class<?> pClass,HashMap<String, String> map) {
		openActivity(this, pClass, map);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Only Long, Boolean, Integer and String values become extras; any other type, or a null
	 * value, is skipped silently. For example, {"id": 5L, "ratio": 0.5} starts the activity with
	 * just a long extra "id".
	 */
	protected void openActivityWithObject(Class<?> pClass,HashMap<String,Object> map){
		Intent mIntent = new Intent(this, pClass);
		Set<String> keysSet = map.keySet();
		Iterator<String> iterator = keysSet.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (map.get(key) instanceof Long){
				mIntent.putExtra(key, ((Long)map.get(key)).longValue());
			}else if (map.get(key) instanceof Boolean){
				mIntent.putExtra(key, ((Boolean)map.get(key)).booleanValue());
			}else if(map.get(key) instanceof Integer){
				mIntent.putExtra(key, ((Integer)map.get(key)).intValue());
			}else if (map.get(key) instanceof String){
				mIntent.putExtra(key, (String)map.get(key));
			}
		}
		startActivity(mIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Works with any Context but applies no transition; the instance overloads add the fade
	 * afterwards.
	 */
	public static void openActivity(Context pContext, Class<?> pClass) {
		pContext.startActivity(new Intent(pContext, pClass));
	}

	public static void openActivity(Context pContext, Class<?> pClass,
                                    HashMap<String, String> pParam) {
		Intent mIntent = new Intent(pContext, pClass);
		// Each entry becomes a String extra; an empty map starts the activity with no extras.
		for (String key : pParam.keySet()) {
			mIntent.putExtra(key, pParam.get(key));
		}
		pContext.startActivity(mIntent);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the closing activity also fades instead of using the
		// default animation.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the back key, so super.onKeyDown does not handle it a
				// second time.
				BaseActivity.this.onBackPressed();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN ) {
			View v = getCurrentFocus();
			// v is dereferenced only when isShouldHideInput returns true, which requires it to be
			// a non-null EditText.
			if ( isShouldHideInput(v, ev) ) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds are exclusive, so a touch on the edge counts as outside. Example: an EditText at left
	 * 100, top 200, sized 300x50 gives right 400, bottom 250; a touch at (150, 220) returns false,
	 * one at (150, 300) returns true.
	 */
	protected  boolean isShouldHideInput( View v, MotionEvent event ) {
		if ( v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput( IBinder token ) {
		if ( token != null ) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly by the user.
			im.hideSoftInputFromWindow( token, InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}
}
