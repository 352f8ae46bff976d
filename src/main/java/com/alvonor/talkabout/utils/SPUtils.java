package com.alvonor.talkabout.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferencesUtils, used as a utility for persistent storage or get the data in these mechanism.
 */
public class SPUtils {
    /**
     * Radio state is kept in its own preferences file, so clear() on this name leaves the user and
     * app settings untouched.
     */
    public static final String TALKABOUT_RADIO_SP_NAME = "TALKABOUT_RADIO_SP_NAME";
    private static final String RADIO_BATTERY_LEVEL = "level";
    private static final String RADIO_BATTERY_PERCENT = "percent";
    private static final String RADIO_MODEL_NAME = "model";
    private static final String RADIO_VERSION_NAME = "version";
    private static final String RADIO_MAIN_CHANNEL = "rChannel";
    private static final String RADIO_MAIN_CODE = "rCode";
    private static final String RADIO_TONE = "rTone";
    private static final String RADIO_VOX = "rVox";
    private static final String RADIO_VABRATE = "rVabrate";
    private static final String RADIO_KEYPAD_TONE = "rKeyPadTone";
    private static final String RADIO_FINISH_TONE = "rFinishTone";
    /**
     * Only ever written; no getter here reads this key.
     */
    private static final String RADIO_DAUL_WATCH_SWITCH = "rDWSwitch";
    private static final String RADIO_DAUL_WATCH_CHANNEL = "rDWChannael";
    private static final String RADIO_DUAL_WATCH_CODE = "rDWCode";
    private static final String RADIO_WEATHER_CHANNEL = "rWeatherChannel";
    private static final String RADIO_WEATHER_SWITCH = "rWeatherSwitch";
    private static final String RADIO_MODE = "rmode";

    //Storage separately
    public static final String FILE_CONFIG_SP_NAME = "TALKABOUT_CONFIG_SP_NAME";
    private static final String KEY_NEED_SHOW_SETUP = "key_need_show_setup";
    private static final String KEY_NEED_SHOW_POLICY = "key_need_show_policy";
    private static final String KEY_NEED_SHOW_TIPS = "key_need_show_tips";
    private static final String KEY_MAP_STYLE = "key_map_style";
    private static final String KEY_USER_NAME = "__key_user_name__";
    private static final String KEY_USER_IMAGE_PATH = "__key_user_image_path__";
    /**
     * Only ever written; no getter here reads this key.
     */
    private static final String KEY_USER_MID_TYPE = "__key_user_id_type__";
    private static final String KEY_USER_ID = "__key_user_id__";
    private static final String KEY_USER_TOKEN = "__key_user_token__";
    private static final String KEY_USER_TOKEN_IS_REGISTER = "__key_user_token_is_register__";
    private static final String KEY_USER_MARK_COLOR = "__key_user_mark_color__";
    private static final String KEY_EMERGENCY_MESSAGE = "__key_emergency_message__";
    private static final String KEY_APP_ENABLE_SHOUT = "__key_app_enable_shout__";
    private static final String KEY_LOCATION_UPDATE_INTERVAL = "__key_app_location_update_interval__";
    private static final String KEY_APP_LANGUAGE = "__key_app_language__";
    private static final String KEY_APP_UNITES = "__key_app_units__";
    private static final String KEY_MAP_TYPES_STATUS = "__key_map_types_status__";
    private static final String KEY_TRACK_RECORD_UUID = "__key_track_record_uuid__";
    private static final String KEY_TRACK_RECORD_STATUS = "__key_track_record_status__";
    private static final String KEY_MEMBERS_MARKER_ID = "__key_members_marker_id__";
    private static final String KEY_GROUPS_MARKER_ID = "__key_groups_marker_id__";
    private static final String KEY_BLE_DEVICE_ADDRESS = "key_ble_device_address";
    private static final String KEY_USER_COUNTRY_CODE = "__key_user_country_code__";
    private static final String KEY_USER_PHONE_NUMBER = "__key_user_phone_number__";
    private static final String KEY_VIEW_MEMBER_SHOW_NAME="key_vm_show_name";
    private static final String KEY_GEOFENCE_NOTIFICATION_ENABLE="__key_geofence_notification_enable__";
    private static final String KEY_GEOFENCE_AUTO_UPDATE="__key_geofence_autoupdate_enable__";
    private static final String KEY_GEOFENCE_SOUND_ENABLE="__key_geofence_sound_enable__";
    private static final String KEY_GEOFENCE_IS_FROM_GROUP="__key_geofence_is_from_group__";
    private static final String KEY_GEOFENCE_OUT_RANGE_STATUS="__key_geofence_out_range_status__";
    private static final String KEY_TOSHOW_LOCATION_PIN_LATITUDE="__key_toshow_pin_latitude__";
    private static final String KEY_TOSHOW_LOCATION_PIN_LONGITUDE="__key_toshow_pin_longitude__";
    private static final String KEY_TOSHOW_LOCATION_PIN_NAME="__key_toshow_pin_name__";
    private static final String KEY_GEOFENCE_COLLEAGUES_ID="__key_geofence_colleagues_id__";
    private static final String KEY_GEOFENCE_IS_ACTIVE="__key_geofence_is_active__";
    private static final String KEY_GEOFENCE_GROUP_ID="__key_geofence_group_id__";

    /**
     * Returns the persistent data map status from persistent file of storage.
     * @param context The context.
     * @return  The map status of the type, 0 if none is saved.
     */
    public static int getKeyMapTypesStatus(Context context){
        return (int) get(context, KEY_MAP_TYPES_STATUS, 0, FILE_CONFIG_SP_NAME);
    }

    /**
     * Add the persistent data map status to persistent file of storage.
     * @param context The context.
     * @param type The value to set the status of changed map type.
     */
    public static void setKeyMapTypesStatus(Context context, int type){
        put(context, KEY_MAP_TYPES_STATUS, type, FILE_CONFIG_SP_NAME);
    }

    /**
     * Get the persistent UUID of tracking from persistent file of storage.
     * @param context The context.
     * @return The UUID string.
     */
    public static String getKeyTrackRecordUUID(Context context){
        return (String) get(context, KEY_TRACK_RECORD_UUID, "", FILE_CONFIG_SP_NAME);
    }

    /**
     * Add the persistent UUID of tracking to persistent file of storage.
     * @param context The context.
     * @param uuid The UUID string.
     */
    public static void setKeyTrackRecordUUID(Context context, String uuid){
        put(context, KEY_TRACK_RECORD_UUID, uuid, FILE_CONFIG_SP_NAME);
    }

    /**
     * Returns the persistent status of tracking from persistent file of storage.
     * @param context The context.
     * @return The track record status, -1 if none is saved.
     */
    public static int getKeyTrackRecordStatus(Context context){
        // -1 is returned when no status has been saved.
        return (int) get(context, KEY_TRACK_RECORD_STATUS, ConstUtil.TRACK_RECORD_STATUS_NONE, FILE_CONFIG_SP_NAME);
    }

    /**
     * Add the persistent status of tracking to persistent file of storage.
     * @param context The context.
     * @param status The track record status.
     */
    public static void setKeyTrackRecordStatus(Context context, int status){
        put(context, KEY_TRACK_RECORD_STATUS, status, FILE_CONFIG_SP_NAME);
    }

    /**
     * Returns the member IDs in a group in the markers of background which is saved in persistent file of storage.
     * @param context The context.
     * @return The merger member IDs list which formatted as a string format.
     */
    public static String getKeyMembersMarkerID(Context context){
        return (String) get(context, KEY_MEMBERS_MARKER_ID, "", FILE_CONFIG_SP_NAME);
    }

    /**
     * Add the member IDs in a group to the markers of background which is saved in persistent file of storage.
     * @param context The context.
     * @param uuid The member IDs list which formatted as a string format.
     */
    public static void setKeyMembersMarkerID(Context context, String uuid){
        put(context, KEY_MEMBERS_MARKER_ID, uuid, FILE_CONFIG_SP_NAME);
    }

    /**
     * Returns the group IDs in the markers of background which is saved in persistent file of storage.
     * @param context The context.
     * @return The merger individual IDs list which formatted as a string format.
     */
    public static String getKeyGroupsMarkerID(Context context){
        return (String) get(context, KEY_GROUPS_MARKER_ID, "", FILE_CONFIG_SP_NAME);
    }

    /**
     * Add the individual IDs to the markers of background which is saved in persistent file of storage.
     * @param context The context.
     * @param uuid The merger individual IDs list which formatted as a string format.
     */
    public static void setKeyGroupsMarkerID(Context context, String uuid){
        put(context, KEY_GROUPS_MARKER_ID, uuid, FILE_CONFIG_SP_NAME);
    }

    /**
     * Returns BLE device address which is saved in persistent file of storage.
     * @param context The context.
     * @return The MAC address string of the device.
     */
    public static String getKeyBleDeviceAddress(Context context){
        return (String) get(context, KEY_BLE_DEVICE_ADDRESS, "", FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyNeedShowSetup(Context context){
        // Setup, policy and tips all default to true, so they are shown until the matching setter
        // stores false.
        return (boolean) get(context,KEY_NEED_SHOW_SETUP,true, FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyNeedShowPolicy(Context context){
        return (boolean) get(context,KEY_NEED_SHOW_POLICY,true, FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyNeedShowTips(Context context){
        return (boolean) get(context,KEY_NEED_SHOW_TIPS,true, FILE_CONFIG_SP_NAME);
    }

    public static int getKeyMapStyle(Context context){
        return (int) get(context,KEY_MAP_STYLE,0, FILE_CONFIG_SP_NAME);
    }

    public static String getKeyUserName(Context context){
        return (String) get(context,KEY_USER_NAME,"", FILE_CONFIG_SP_NAME);
    }

    public static String getKeyUserImagePath(Context context){
        return (String) get(context,KEY_USER_IMAGE_PATH,"", FILE_CONFIG_SP_NAME);
    }

    public static long getKeyUserId(Context context){
        // The default is cast to long so get() reads through getLong; -1 is returned when no id is
        // saved.
        return (long) get(context,KEY_USER_ID,(long)-1, FILE_CONFIG_SP_NAME);
    }

    public static String getKeyUserToken(Context context){
        return (String) get(context,KEY_USER_TOKEN,"", FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyUserIsTokenRegisted(Context context){
        // Defaults to false, so a token counts as unregistered until setKeyUserTokenRegisted
        // stores true.
        return (boolean) get(context,KEY_USER_TOKEN_IS_REGISTER,false, FILE_CONFIG_SP_NAME);
    }

    public static int getKeyUserMarkColor(Context context){
        return (int) get(context,KEY_USER_MARK_COLOR,0, FILE_CONFIG_SP_NAME);
    }

    public static String getKeyEmergencyMessage(Context context){
        return (String) get(context,KEY_EMERGENCY_MESSAGE,"", FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyAppEnableShout(Context context){
        // Defaults to true until the user turns it off.
        return (boolean) get(context,KEY_APP_ENABLE_SHOUT,true, FILE_CONFIG_SP_NAME);
    }

    public static int getKeyLocationUpdateInterval(Context context){
        return (int) get(context,KEY_LOCATION_UPDATE_INTERVAL,0, FILE_CONFIG_SP_NAME);
    }

    public static int getKeyAppIsLanguage(Context context){
        return (int) get(context,KEY_APP_LANGUAGE,0, FILE_CONFIG_SP_NAME);
    }

    public static int getKeyAppIsUnitesImprial(Context context){
        return (int) get(context,KEY_APP_UNITES,0, FILE_CONFIG_SP_NAME);
    }

    public static int getRadioBatteryLevel(Context context){
        return (int) get(context,RADIO_BATTERY_LEVEL,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioBatteryPercent(Context context){
        // -1 is returned when no percentage has been saved, unlike the level, whose default is 0.
        return (int) get(context,RADIO_BATTERY_PERCENT,-1, TALKABOUT_RADIO_SP_NAME);
    }

    public static String getRadioModelName(Context context){
        return (String) get(context,RADIO_MODEL_NAME,"", TALKABOUT_RADIO_SP_NAME);
    }

    public static String getRadioVersionName(Context context){
        return (String) get(context,RADIO_VERSION_NAME,"", TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioMainChannel(Context context){
        // The main, dual-watch and weather channels default to 1, while the codes and other int
        // settings default to 0.
        return (int) get(context,RADIO_MAIN_CHANNEL,1, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioMainCode(Context context){
        return (int) get(context,RADIO_MAIN_CODE,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioTone(Context context){
        return (int) get(context,RADIO_TONE,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioVox(Context context){
        return (int) get(context,RADIO_VOX,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static boolean getRadioVabrate(Context context){
        return (boolean) get(context,RADIO_VABRATE,false, TALKABOUT_RADIO_SP_NAME);
    }

    public static boolean getRadioKeypadTone(Context context){
        return (boolean) get(context,RADIO_KEYPAD_TONE,false, TALKABOUT_RADIO_SP_NAME);
    }

    public static boolean getRadioFinishTone(Context context){
        return (boolean) get(context,RADIO_FINISH_TONE,false, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioDaulWatchChannel(Context context){
        return (int) get(context,RADIO_DAUL_WATCH_CHANNEL,1, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioDualWatchCode(Context context){
        return (int) get(context,RADIO_DUAL_WATCH_CODE,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioWeatherChannel(Context context){
        return (int) get(context,RADIO_WEATHER_CHANNEL,1, TALKABOUT_RADIO_SP_NAME);
    }

    public static boolean getRadioWeatherSwitch(Context context){
        return (boolean) get(context,RADIO_WEATHER_SWITCH,false, TALKABOUT_RADIO_SP_NAME);
    }

    public static int getRadioMode(Context context){
        return (int) get(context,RADIO_MODE,0, TALKABOUT_RADIO_SP_NAME);
    }

    public static String getKeyUserCountryCode(Context context){
        return (String) get(context,KEY_USER_COUNTRY_CODE,"", FILE_CONFIG_SP_NAME);
    }

    public static String getKeyUserPhoneNumber(Context context){
        return (String) get(context,KEY_USER_PHONE_NUMBER,"", FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyViewMemberShow(Context context){
        return (boolean)get(context,KEY_VIEW_MEMBER_SHOW_NAME,false,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyViewMemberShow(Context context,boolean enable){
        put(context,KEY_VIEW_MEMBER_SHOW_NAME,enable,FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyGeofenceNotiEnable(Context context){
        // Notification and sound default to true; auto-update, out-of-range, from-group and active
        // default to false.
        return (boolean) get(context,KEY_GEOFENCE_NOTIFICATION_ENABLE,true, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceNotiEnable(Context context, boolean enable){
        put(context,KEY_GEOFENCE_NOTIFICATION_ENABLE,enable,FILE_CONFIG_SP_NAME);
    }


    public static boolean getKeyGeofenceAutoUpdate(Context context){
        return (boolean) get(context, KEY_GEOFENCE_AUTO_UPDATE,false, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceAutoUpdate(Context context, boolean enable){
        put(context,KEY_GEOFENCE_AUTO_UPDATE,enable,FILE_CONFIG_SP_NAME);
    }


    public static boolean getKeyGeofenceSoundEnable(Context context){
        return (boolean) get(context, KEY_GEOFENCE_SOUND_ENABLE,true, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceSoundEnable(Context context, boolean enable){
        put(context,KEY_GEOFENCE_SOUND_ENABLE,enable,FILE_CONFIG_SP_NAME);
    }


    public static boolean getKeyGeofenceOutRangeStatus(Context context){
        return (boolean) get(context, KEY_GEOFENCE_OUT_RANGE_STATUS,false, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceOutRangeStatus(Context context, boolean enable){
        put(context,KEY_GEOFENCE_OUT_RANGE_STATUS,enable,FILE_CONFIG_SP_NAME);
    }

    public static int getKeyToshowLocationPinLatitude(Context context){
        // Returned when no latitude is saved; callers must treat this value as "not set" rather
        // than as a position.
        return (int) get(context, KEY_TOSHOW_LOCATION_PIN_LATITUDE, ConstUtil.INITIAL_LATITUDE, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyToshowLocationPinLatitude(Context context, int la){
        put(context,KEY_TOSHOW_LOCATION_PIN_LATITUDE, la ,FILE_CONFIG_SP_NAME);
    }

    public static int getKeyToshowLocationPinLongitude(Context context){
        // The same not-set value as the latitude default.
        return (int) get(context, KEY_TOSHOW_LOCATION_PIN_LONGITUDE,ConstUtil.INITIAL_LONGITUDE, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyToshowLocationPinLongitude(Context context, int lo){
        put(context,KEY_TOSHOW_LOCATION_PIN_LONGITUDE, lo, FILE_CONFIG_SP_NAME);
    }

    public static String getKeyToshowLocationPinName(Context context){
        return (String) get(context, KEY_TOSHOW_LOCATION_PIN_NAME,"", FILE_CONFIG_SP_NAME);
    }

    public static void setKeyToshowLocationPinName(Context context, String name){
        put(context,KEY_TOSHOW_LOCATION_PIN_NAME, name,FILE_CONFIG_SP_NAME);
    }

    public static String getKeyGeofenceColleaguesID(Context context){
        return (String) get(context, KEY_GEOFENCE_COLLEAGUES_ID,"", FILE_CONFIG_SP_NAME);
    }

    /**
     * Appends the ID to the saved colleague IDs, separated by "#". A null ID clears the saved list.
     */
    public static void setKeyGeofenceColleaguesID(Context context, String id){
        // A null id resets the saved list to the empty string instead of appending.
        if(id == null) {
            put(context,KEY_GEOFENCE_COLLEAGUES_ID,"", FILE_CONFIG_SP_NAME);
        }
        else {
            // Each call appends, so the stored value starts with a separator: saving "a" then "b"
            // on an empty list yields "#a#b". A duplicate id is appended again, and callers
            // splitting on "#" will see an empty first item.
            put(context, KEY_GEOFENCE_COLLEAGUES_ID, getKeyGeofenceColleaguesID(context)+"#"+id, FILE_CONFIG_SP_NAME);
        }
    }

    public static boolean getKeyGeofenceIsFromGroup(Context context){
        return (boolean) get(context, KEY_GEOFENCE_IS_FROM_GROUP,false, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceIsFromGroup(Context context, boolean isFromGroup){
        put(context,KEY_GEOFENCE_IS_FROM_GROUP, isFromGroup, FILE_CONFIG_SP_NAME);
    }

    public static long getKeyGeofenceGroupId(Context context){
        // Same long default as the user id; -1 means no group id has been saved.
        return (long) get(context, KEY_GEOFENCE_GROUP_ID,(long) -1, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceGroupId(Context context, long id){
        put(context,KEY_GEOFENCE_GROUP_ID, id, FILE_CONFIG_SP_NAME);
    }

    public static boolean getKeyGeofenceIsActive(Context context){
        return (boolean) get(context, KEY_GEOFENCE_IS_ACTIVE,false, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyGeofenceIsActive(Context context, boolean isactive){
        put(context,KEY_GEOFENCE_IS_ACTIVE, isactive, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserCountryCode(Context context, String cc){
        put(context,KEY_USER_COUNTRY_CODE,cc,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserPhoneNumber(Context context, String phone){
        put(context,KEY_USER_PHONE_NUMBER,phone,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyBleDeviceAddress(Context context, String address){
        put(context,KEY_BLE_DEVICE_ADDRESS,address,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyNeedShowSetup(Context context, boolean needShow){
        put(context,KEY_NEED_SHOW_SETUP, needShow ,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyNeedShowPolicy(Context context, boolean needShow){
        put(context,KEY_NEED_SHOW_POLICY, needShow ,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyNeedShowTips(Context context, boolean needShow){
        put(context,KEY_NEED_SHOW_TIPS, needShow ,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyMapStyle(Context context, int style){
        put(context,KEY_MAP_STYLE, style ,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserName(Context context, String usename){
        put(context,KEY_USER_NAME,usename,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyImagePath(Context context, String filePath){
        put(context,KEY_USER_IMAGE_PATH, filePath, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserMidType(Context context, boolean isIMEI){
        put(context,KEY_USER_MID_TYPE, isIMEI,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserId(Context context, long id){
        put(context,KEY_USER_ID, id,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserToken(Context context, String token){
        put(context,KEY_USER_TOKEN, token, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserTokenRegisted(Context context, boolean isRegisted){
        put(context,KEY_USER_TOKEN_IS_REGISTER, isRegisted,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyUserMarkColor(Context context, int intColor){
        put(context,KEY_USER_MARK_COLOR, intColor, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyEmergencyMessage(Context context, String emsg){
        put(context,KEY_EMERGENCY_MESSAGE, emsg, FILE_CONFIG_SP_NAME);
    }

    public static void setKeyAppEnableShout(Context context, boolean needShow){
        put(context,KEY_APP_ENABLE_SHOUT, needShow,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyLocationUpdateInterval(Context context, int interval){
        put(context,KEY_LOCATION_UPDATE_INTERVAL, interval,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyAppIsLanguage(Context context, int language){
        put(context,KEY_APP_LANGUAGE, language,FILE_CONFIG_SP_NAME);
    }

    public static void setKeyAppIsUnitesImprial(Context context, int units){
        put(context,KEY_APP_UNITES, units,FILE_CONFIG_SP_NAME);
    }

    public static void setRadioBatteryLevel(Context context, int level){
        put(context,RADIO_BATTERY_LEVEL, level, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioBatteryPercent(Context context, int per){
        put(context,RADIO_BATTERY_PERCENT, per, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioModelName(Context context, String model){
        put(context,RADIO_MODEL_NAME, model, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioVersionName(Context context, String version){
        put(context,RADIO_VERSION_NAME, version, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioMainChannel(Context context, int channel){
        put(context,RADIO_MAIN_CHANNEL,channel, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioMainCode(Context context, int code){
        put(context,RADIO_MAIN_CODE,code, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioTone(Context context, int tone){
        put(context,RADIO_TONE,tone, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioVox(Context context, int vox){
        put(context,RADIO_VOX,vox, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioVabrate(Context context, boolean vb){
        put(context,RADIO_VABRATE,vb, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioKeypadTone(Context context, boolean kpt){
        put(context,RADIO_KEYPAD_TONE,kpt, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioFinishTone(Context context, boolean fin){
        put(context,RADIO_FINISH_TONE,fin, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioDaulWatchSwitch(Context context, boolean dws){
        put(context,RADIO_DAUL_WATCH_SWITCH,dws, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioDaulWatchChannel(Context context, int dwch){
        put(context,RADIO_DAUL_WATCH_CHANNEL,dwch, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioDualWatchCode(Context context, int dwc){
        put(context,RADIO_DUAL_WATCH_CODE,dwc, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioWeatherChannel(Context context, int wch){
        put(context,RADIO_WEATHER_CHANNEL,wch, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioWeatherSwitch(Context context, boolean wsh){
        put(context,RADIO_WEATHER_SWITCH,wsh, TALKABOUT_RADIO_SP_NAME);
    }

    public static void setRadioMode(Context context, int mode){
        put(context,RADIO_MODE,mode, TALKABOUT_RADIO_SP_NAME);
    }

    /**
     * Add persistent data to SharedPreferences according to different types.
     * @param context - which will obtain the object of the SharedPreferences.
     * @param key - which is the key of the saved data.
     * @param object - which is the save value; String, Integer, Boolean, Float and Long are stored as such,
     *               any other type is stored as its toString() value.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     */
    public static void put(Context context, String key, Object object, String sharedPreferencesName) {
        // Every call looks up the file by name; MODE_PRIVATE keeps it readable only by this app.
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The value's runtime type picks the typed setter; the matching getter must later pass a
        // default of the same type to read it back.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as a string, so it must be read back with a String default.
            // A null object reaches this branch and throws NullPointerException, since null
            // matches no instanceof test.
            editor.putString(key, object.toString());
        }

        // Writes are handed to apply(), so they reach disk asynchronously; a get() right after
        // still sees the new value from the in-memory copy.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Returns persistent data from SharedPreferences, according to different types.
     * @param context -  which will obtain the object of the SharedPreferences.
     * @param key - The key of the saved data.
     * @param defaultObject - The default value by the type of the return object.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     * @return The saved value, or null if the type of the default value is not supported.
     */
    public static Object get(Context context, String key, Object defaultObject, String sharedPreferencesName) {
        // The type of defaultObject picks the typed getter, so it must match the type the key was
        // stored with; a mismatch makes SharedPreferences throw ClassCastException. This is why
        // getters pass (long)-1 for long keys: a plain -1 would box to Integer and read through
        // getInt.
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Callers cast the result to a primitive, so a null here (for example a Double default)
        // fails with NullPointerException on unboxing.
        return null;
    }

    /**
     * Remove the key of a persistent data item in the SharedPreferences.
     * @param context The context.
     * @param key - The key of the saved data.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     */
    public static void remove(Context context, String key, String sharedPreferencesName) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key makes the next get() for it return the caller's default.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Remove all persistent data items in the SharedPreferences.
     * @param context The context.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     */
    public static void clear(Context context, String sharedPreferencesName) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears only the named file; the other preferences file keeps its values.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * By calling the contains method in the SharedPreferences, determine whether the specified key is saved,
     * returning to Boolean.
     * @param context The context.
     * @param key - The key of the saved data.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     * @return true if the key is saved.
     */
    public static boolean contains(Context context, String key, String sharedPreferencesName) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * By calling the getAll method in the SharedPreferences, determine the content of SharedPreferences.
     * @param context The context.
     * @param sharedPreferencesName - which is the file name of the SharedPreferences.
     * @return - which is content corresponding to the filename(Return the content of the Map object).
     */
    public static Map<String, ?> getAll(Context context, String sharedPreferencesName) {
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        // The returned map holds the stored values with their stored types, so a value written
        // through the toString() branch of put() comes back as a String.
        return sp.getAll();
    }

    /**
     * Applies editor changes through apply() when it is available, otherwise falls back to commit().
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class is first used, so every apply() call after that is spared
         * the reflection search.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {

            try {
                Class clz = SharedPreferences.Editor.class;
                // The reflective lookup lets this code run on platforms whose Editor has no
                // apply(); there it returns null and writes fall back to commit().
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {

            }
            return null;
        }

        static void apply(SharedPreferences.Editor editor) {
            try {
                // Any failure of the reflective call falls through to commit(), so the edit is
                // still written, synchronously, rather than lost.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached only when apply() is absent or its invocation failed; commit() blocks until
            // the write is done and its result is ignored.
            editor.commit();
        }
    }

    /**
     * Only static members are used; construction always throws.
     */
    public SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
}
