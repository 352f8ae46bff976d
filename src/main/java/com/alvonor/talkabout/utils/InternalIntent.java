/*
 * Holds string constants under one shared prefix, used as intent action names for status, BLE
 * setting, connection and battery updates.
 */
package com.alvonor.talkabout.utils;

public class InternalIntent {
	public final static String INTENT_UPDATE_ALL_STATUS = "android.moto.talkabout.INTENT_UPDATE_ALL_STATUS";
	public final static String INTENT_BLE_SETTING_UPDATE = "android.moto.talkabout.INTENT_BLE_SETTING_UPDATE";
	public final static String INTENT_UPDATE_CONNECT_STATUS = "android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS";
	public final static String INTENT_UPDATE_BATTERY = "android.moto.talkabout.INTENT_UPDATE_BATTERY";
}
