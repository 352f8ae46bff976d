/*
 * Draws avatar bitmaps: a solid background with the first character of a string centred in white
 * bold type. getNewBitMap takes the background from ColorUtil.FRAME_BG by index, while
 * getNewBitMapByColorValue takes a colour directly; otherwise the two draw the same way.
 */
package com.alvonor.talkabout.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

public class FirstLetter {

    /**
     * 获取首字母生成的图标
     *
     * @param firstS 首字符串
     * @param height 高
     * @param width  宽
     * @return bitmap
     */
    public static Bitmap getNewBitMap(String firstS, int height, int width, int colorIndex) {
        // Null or empty input returns null, so callers must handle a missing bitmap.
        if (TextUtils.isEmpty(firstS))
            return null;
        String s = firstS.substring(0, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //设置背景
        if (colorIndex >= 0 && colorIndex < ColorUtil.FRAME_BG.length){
            bitmap.eraseColor(ColorUtil.FRAME_BG[colorIndex]);
        } else {
            // An out-of-range index falls back to entry 4 instead of being clamped as in
            // ColorUtil.getBoxColor.
            bitmap.eraseColor(ColorUtil.FRAME_BG[4]);
        }

        TextPaint tp = new TextPaint();
        //抗锯齿
        tp.setAntiAlias(true);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        tp.setTypeface(typeface);
        // Text size is half the bitmap height, e.g. height 100 gives size 50; integer division
        // rounds odd heights down.
        int sW = height * 1 / 2;
        tp.setTextSize(sW);
        tp.setColor(Color.rgb(255, 255, 255));
        Rect bounds = new Rect();
        tp.getTextBounds(s, 0, s.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width()) / 2 - bounds.left;
        // Baseline trace: height 100 and a glyph 36 px tall give a baseline of 68, so a glyph
        // resting on the baseline spans 32 to 68, centred on 50.
        int y = (bitmap.getHeight() + bounds.height()) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(s, x, y, tp);
        return bitmap;
    }
    public static Bitmap getNewBitMapByColorValue(String firstS, int height, int width, int color) {
        if (TextUtils.isEmpty(firstS))
            return null;
        String s = firstS.substring(0, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //设置背景
        bitmap.eraseColor(color);
        TextPaint tp = new TextPaint();
        //抗锯齿
        tp.setAntiAlias(true);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        tp.setTypeface(typeface);
        int sW = height * 1 / 2;
        tp.setTextSize(sW);
        tp.setColor(Color.rgb(255, 255, 255));
        Rect bounds = new Rect();
        tp.getTextBounds(s, 0, s.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width()) / 2 - bounds.left;
        int y = (bitmap.getHeight() + bounds.height()) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(s, x, y, tp);
        return bitmap;
    }
}
