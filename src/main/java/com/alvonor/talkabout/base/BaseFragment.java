/*
 * Base for framework fragments whose helpers start an activity through the Activity passed in,
 * then apply a fade transition on that Activity. The private static openActivitys overloads build
 * and send the Intent.
 */
package com.alvonor.talkabout.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class BaseFragment extends Fragment{

	/**
	 * activity is used for both the start and the transition, so it must be non-null.
	 */
	protected void openActivity(Activity activity,Class<?> pClass) {
		openActivitys(activity,pClass);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void openActivity(Activity activity,Class<?> pClass,HashMap<String, String> map) {
		openActivitys(activity, pClass, map);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private static void openActivitys(Context pContext, Class<?> pClass) {
		pContext.startActivity(new Intent(pContext, pClass));
	}

	/**
	 * Each map entry becomes a String extra; an empty map adds none.
	 */
	private static void openActivitys(Context pContext, Class<?> pClass,HashMap<String, String> pParam) {
		Intent mIntent = new Intent(pContext, pClass);
		for (String key : pParam.keySet()) {
			mIntent.putExtra(key, pParam.get(key));
		}
		pContext.startActivity(mIntent);
	}

}
