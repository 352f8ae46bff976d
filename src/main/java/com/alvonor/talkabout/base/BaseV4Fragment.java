/*
 * Base for support-library fragments offering the same start-activity helpers as the framework
 * fragment base, plus openActivityWithObject for typed extras. Every helper starts the target
 * through the Activity passed in and then applies a fade transition on it. The private static
 * openActivitys overloads build and send the plain and string-extra Intents.
 */
package com.alvonor.talkabout.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BaseV4Fragment extends Fragment {
	
	protected void openActivity(Activity activity,Class<?> pClass) {
		openActivitys(activity,pClass);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void openActivity(Activity activity,Class<?> pClass,HashMap<String, String> map) {
		openActivitys(activity, pClass, map);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Only Long, Boolean, Integer and String values are put as extras; other types and null values
	 * are skipped without error. For example, {"count": 3, "flag": true, "list": someList} yields
	 * an int extra "count" and a boolean extra "flag" only.
	 */
	protected void openActivityWithObject(Activity activity,Class<?> pClass,HashMap<String,Object> map){
		Intent mIntent = new Intent(activity, pClass);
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
		// The start goes through activity, not the fragment, so the transition override applies to
		// that same Activity.
		activity.startActivity(mIntent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private static void openActivitys(Context pContext, Class<?> pClass) {
		pContext.startActivity(new Intent(pContext, pClass));
	}

	/**
	 * Each entry becomes a String extra; an empty map starts the activity with no extras.
	 */
	private static void openActivitys(Context pContext, Class<?> pClass,HashMap<String, String> pParam) {
		Intent mIntent = new Intent(pContext, pClass);
		for (String key : pParam.keySet()) {
			mIntent.putExtra(key, pParam.get(key));
		}
		pContext.startActivity(mIntent);
	}


}
