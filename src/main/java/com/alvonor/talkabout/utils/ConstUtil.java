/*
 * Holds shared constants for message types, coordinates, preference keys, map markers, group-id
 * flags, units, track recording states and screen modes. Nothing here is computed at run time.
 * These are compile-time constants, so they are inlined into the classes that read them, and a
 * changed value takes effect only after those classes are rebuilt.
 */
package com.alvonor.talkabout.utils;

public class ConstUtil {
    //walkie talkie message type
    public final static int MSG_TYPE_TEXT = 0;
    /**
     * Values 1 and 6 have no constant in this list.
     */
    public final static int MSG_TYPE_WAYPOINT = 2;
    public final static int MSG_TYPE_TRACK = 3;
    public final static int MSG_TYPE_OFFLINE = 4;
    public final static int MSG_TYPE_LOCATION = 5;
    public final static int MSG_TYPE_GEOFENCE_SET = 7;
    public final static int MSG_TYPE_GEOFENCE_DENY = 8;

    //default coordinate
    public final static int DEFAULT_LATITUDE = 4074699;
    public final static int DEFAULT_LONGITUDE = -7398742;
    public final static int INITIAL_LATITUDE = -18000000;
    public final static int INITIAL_LONGITUDE = -18000000;

    //common define
    public final static String TALKABOUT_DATA_NAME = "TALKABOUT_DATA_NAME";
    /**
     * Each key string equals its field name.
     */
    public final static String TALKABOUT_CFG_NAME = "TALKABOUT_CFG_NAME";
    public final static String TALKABOUT_CFG_MAPSTYLE = "TALKABOUT_CFG_MAPSTYLE";
    public final static String TALKABOUT_DATA_CUSTOMIZED_MSG = "TALKABOUT_DATA_CUSTOMIZED_MSG";

    //Map marker types
    public final static String MARKER_TYPE_VIEW_MEMBER = "MARKER_TYPE_VIEW_MEMBER";
    public final static String MARKER_TYPE_LOCATION_PIN = "MARKER_TYPE_LOCATION_PIN";
    public final static String MARKER_TYPE_TRACK_HEAD = "MARKER_TYPE_TRACK_HEAD";

    //groupID mask
    public final static int GROUP_MASK = 0x40;          //add 0x40 flag by user group connect
    /**
     * The two flags sit on separate bits, so both can be ORed into an id and tested apart with &;
     * e.g. 0x05 | 0x40 = 0x45, and 0x45 & 0x40 is non-zero.
     */
    public final static int PERSONAL_MASK = 0x20;       //add 0x20 flag by user p2p assigned group

    //unit system
    public final static int UNIT_IMPERIAL = 0;
    public final static int UNIT_METRIC = 1;

    //Track record status
    public final static int TRACK_RECORD_STATUS_START = 0;
    public final static int TRACK_RECORD_STATUS_PAUSE = 1;
    public final static int TRACK_RECORD_STATUS_RESUME = 2;
    public final static int TRACK_RECORD_STATUS_STOP = 3;
    /**
     * -1 lies outside the 0 to 3 range of the real states, so it cannot be mistaken for one.
     */
    public final static int TRACK_RECORD_STATUS_NONE = -1;

    //Track Ascent interval
    public final static int TRACK_ASCENT_INTERVAL = 10;

    //allow 3 seconds to shut auto-close dialog
    public final static int DIALOG_AUTO_TIMEOUT = 3 * 1000;

    //Default Bottom Elevation Data
    public final static double DEFAULT_BOTTOM_ELEVATION = -20000f;

    /**
     * SHOW_TYPE codes run from 0x61 to 0x65 and SELECTDO codes continue from 0x66 to 0x69, so the
     * two groups share no value.
     */
    public static final int SHOW_TYPE_TRACK = 0x61;
    public static final int SHOW_TYPE_LOCATIONPIN = 0x62;
    public static final int SHOW_TYPE_OFFLINEMAP = 0x63;
    public static final int SHOW_TYPE_GEOFENCE = 0x64;
    public static final int SHOW_TYPE_MAINMAPS = 0x65;

    public static final int SELECTDO_TYPE_SHARE_TYPE_TRACK = 0x66;
    public static final int SELECTDO_TYPE_SHARE_TYPE_LOCATIONPIN = 0x67;
    public static final int SELECTDO_TYPE_SHARE_TYPE_GEOFENCE = 0x68;
    public static final int SELECTDO_TYPE_SHARE_TYPE_OFFLINEMAP = 0x69;
}
