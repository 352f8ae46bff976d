/*
 * Converts between integers and little-endian byte arrays, formats bytes as hex for logs, builds a
 * message id from the clock and turns decimals into fixed-point integers scaled by 100000.
 * int2Fourbyte and byteArray2int reverse each other over four bytes, and long2Sixbyte and
 * byte2long round-trip any non-negative value below 2^48.
 */
package com.alvonor.talkabout.utils;

import java.math.BigDecimal;

public class NumberUtil {


    //数据转成16进制
    public static String logData(byte[] data) {

        StringBuilder sb = new StringBuilder();
        if (null != data && data.length > 0) {
            for (byte aData : data) {
                // OR-ing 0x100 forces three hex digits and substring(1,3) drops the leading 1, so
                // each byte prints as two lowercase digits: 0x0A becomes "10a", then "0a". Output
                // looks like "0a ff " with a trailing space; null or empty input gives a single
                // space.
                sb.append(Integer.toHexString((aData & 0xFF) | 0x100).substring(1, 3));
                sb.append(" ");
            }

            return sb.toString();

        } else {

            return " ";
        }
    }

    /**
     * byte number into long value
     *
     * @param bytes
     * @return
     */
    public static long byte2long(byte[] bytes) {
        long value = 0;
        // 由低位到高位
        if (bytes.length > 0) {
            value = bytes[0] & 0xFF;
        }
        if (bytes.length > 1) {
            // Each byte is masked after the shift because the cast sign-extends: (byte)0xFF at
            // index 1 becomes ...FF00 before the mask keeps 0xFF00. Example: {0x01, 0x02} gives
            // 0x0201 = 513. Bytes past the eighth are ignored, and an empty array gives 0.
            value |= ((long) bytes[1] << 8) & 0xFF00;
        }
        if (bytes.length > 2) {
            value |= ((long) bytes[2] << 16) & 0xFF0000;
        }
        if (bytes.length > 3) {
            value |= ((long) bytes[3] << 24) & 0xFF000000L;
        }
        if (bytes.length > 4) {
            value |= ((long) bytes[4] << 32) & 0xFF00000000L;
        }
        if (bytes.length > 5) {
            value |= ((long) bytes[5] << 40) & 0xFF0000000000L;
        }
        if (bytes.length > 6) {
            value |= ((long) bytes[6] << 48) & 0xFF000000000000L;
        }
        if (bytes.length > 7) {
            value |= ((long) bytes[7] << 56) & 0xFF00000000000000L;
        }
        return value;
    }


    /**
     * 根据系统的时间戳生成msgid
     *
     * @return
     */
    public static int getFourByteMsgId() {
        String str = Long.toString(System.currentTimeMillis());
        System.out.println(str);
        if (null != str && str.length() > 4) {
            String lastDigits = str.substring(4, str.length());//去掉前四位
            System.out.println(lastDigits);
            // Drops the first four characters of the millisecond time. A 13-digit value leaves 9
            // digits, at most 999999999, which fits in an int. Calls within the same millisecond
            // get the same id.
            int msgId = Integer.valueOf(lastDigits);

            return msgId;
        }
        return -1;
    }

    /**
     * byte数组到int的转换
     *
     * @param bytes
     * @return
     */
    public static int byteArray2int(byte[] bytes, int offset) {

        int value = 0;
        // 由低位到高位
        if (bytes.length > 0) {
            // When the array has 4 or more bytes, all four positions from offset are read, so
            // offset+3 must lie inside it. Example: {0x78,0x56,0x34,0x12} at offset 0 gives
            // 0x12345678; a top byte of 0x80 or more makes the result negative.
            value = (bytes[offset] & 0xFF);
        }
        if (bytes.length > 1) {
            value |= ((bytes[offset + 1] & 0xFF) << 8);
        }
        if (bytes.length > 2) {
            value |= ((bytes[offset + 2] & 0xFF) << 16);
        }
        if (bytes.length > 3) {
            value |= ((bytes[offset + 3] & 0xFF) << 24);
        }
        return value;
    }


    /**
     * 浮点数取N位小数
     *
     * @param data
     * @param arg
     * @return
     */
    public static int decimalPlaces(double data, int arg) {

        // BigDecimal.valueOf takes the double's shortest decimal form, so a half written as such
        // rounds up. The result is then scaled by 10^5, whatever arg is, and rounded to the
        // nearest unit.
        BigDecimal bigDecimal = BigDecimal.valueOf(data);
        // Example: 1.234567 with arg 3 becomes 1.235, and the return is 123500.
        data = bigDecimal.setScale(arg, BigDecimal.ROUND_HALF_UP).doubleValue();
        return (int) Math.round(data * Math.pow(10, 5));
    }

    public static byte[] int2Fourbyte(int m) {

        byte[] bytes = new byte[4];
        // Little-endian: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
        bytes[0] = (byte) (m & 0xff);
        bytes[1] = (byte) ((m >> 8) & 0xff);
        bytes[2] = (byte) ((m >> 16) & 0xff);
        bytes[3] = (byte) ((m >> 24) & 0xff);

        return bytes;
    }


    public static byte[] long2Sixbyte(long m) {

        byte[] bytes = new byte[6];
        // Keeps only the low 48 bits; higher bits, including the sign of a negative value, are
        // lost.
        bytes[0] = (byte) (m & 0xff);
        bytes[1] = (byte) ((m >> 8) & 0xff);
        bytes[2] = (byte) ((m >> 16) & 0xff);
        bytes[3] = (byte) ((m >> 24) & 0xff);
        bytes[4] = (byte) ((m >> 32) & 0xff);
        bytes[5] = (byte) ((m >> 40) & 0xff);

        return bytes;
    }

}
