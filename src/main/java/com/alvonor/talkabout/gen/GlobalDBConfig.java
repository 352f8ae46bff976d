/*
 * Holds shared integer codes for id kinds, message states and message directions.
 */
package com.alvonor.talkabout.gen;

@SuppressWarnings("PointlessBitwiseExpression")
public class GlobalDBConfig {
    public static final int ID_TYPE_PHONE_NUMBER = 1;
    public static final int ID_TYPE_MID = 2;

    /**
     * Sender states use the low two bits: 1 is waiting, 2 is error and 3 is done.
     */
    public static final int MESSAGE_STATUS_SENDER_WANTING_SENDING = 1 << 0;
    public static final int MESSAGE_STATUS_SENDER_ERROR = 1 << 1;
    public static final int MESSAGE_STATUS_SENDER_DONE = 1 << 1 | 1 << 0;

    /**
     * Every receipt state sets bit 16 and reuses the low bits, giving 17 downloading, 18 download
     * error, 19 downloaded, 20 deny and 21 set, so status & 16 tells receipt states from sender
     * states.
     */
    public static final int MESSAGE_STATUS_RECEIPT_RECEIVED = 1 << 4;
    public static final int MESSAGE_STATUS_RECEIPT_DOWNLOADED = 1 << 4 | 1 << 1 | 1 << 0;
    public static final int MESSAGE_STATUS_RECEIPT_DOWNLOADED_ERROR = 1 << 4 | 1 << 1;
    public static final int MESSAGE_STATUS_RECEIPT_DOWNLOADING = 1 << 4 | 1 << 0;

    public static final int MESSAGE_STATUS_RECEIPT_DENY = 1 << 4 | 1 << 2;

    public static final int MESSAGE_STATUS_RECEIPT_SET = 1 << 4 | 1 << 2 | 1 << 0;

    /**
     * the message sending direction
     */
    public static final int MESSAGE_TYPE_OTHERS = 1;
    public static final int MESSAGE_TYPE_MYSELF = 2;

    public static final long SHOUT_INDEX = 0;


}
