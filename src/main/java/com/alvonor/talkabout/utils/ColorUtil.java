/*
 * Supplies member icon colours from two parallel palettes, one for online and one for offline
 * members, both read with the same colour index. It also picks random indices and formats colours
 * as hex.
 */
package com.alvonor.talkabout.utils;

import java.util.Random;

public class ColorUtil {

    public static final int[] FRAME_BG = {-14550, -1948927, -6957568, -823770, -15165508, -15752374, -1168529, -4704889,
            -14896987, -5913673, -685965, -5001594, -884316, -9164413, -9935271, -661060, -15504513, -8616124, -11121,
            -16687035, -3417017};
    /**
     * Must stay the same length as FRAME_BG (21 entries each), because getBoxColor clamps the
     * index against FRAME_BG only.
     */
    public static final int[] FRAME_OFFLINE_BG = {-5865702, -7197693, -10450171, -6404585, -15900295, -16225744,
            -6677689, -9100969, -15830422, -9798026, -6269110, -9211818, -6401175, -11855019, -12369351, -6318214,
            -15973038, -11511764, -5863076, -16695764, -8089810};

    //获取随机颜色索引
    public static int getRandomColorIndex() {
        return randomInt(0, FRAME_BG.length - 1);
    }

    //根据颜色索引获取当前成员图标图片颜色
    public static int getBoxColor(int colorIndex, boolean isOnline) {

        if (colorIndex < 0) {
            colorIndex = 0;
        } else if (colorIndex > FRAME_BG.length - 1){
            colorIndex = FRAME_BG.length - 1;
        }

        return isOnline ? FRAME_BG[colorIndex] : FRAME_OFFLINE_BG[colorIndex];
    }

    public static int getBoxColor(int colorIndex) {

        if (colorIndex < 0) {
            colorIndex = 0;
        } else if (colorIndex > FRAME_BG.length - 1){
            colorIndex = FRAME_BG.length - 1;
        }

        return FRAME_BG[colorIndex];
    }

    public static int randomInt(int min, int max) {
        Random random = new Random();
        if (min < max) {
            // Both bounds are inclusive, e.g. randomInt(0, 20) returns 0 to 20. Reversed bounds
            // work the same way: randomInt(5, 2) returns 2 to 5.
            return random.nextInt(max - min + 1) + min;
        } else {
            return max + random.nextInt(min - max + 1);
        }
    }

    public static String indexColor2Str(int color) {
        // For an opaque colour %02x yields eight hex digits, so dropping the first two removes the
        // alpha: 0xFF336699 becomes 336699.
        return String.format("%02x", color).substring(2);
    }

}
