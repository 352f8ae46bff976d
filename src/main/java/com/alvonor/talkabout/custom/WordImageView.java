package com.alvonor.talkabout.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image-only control that writes over its picture the word for what it does, so that plain
 * placeholder pictures tell the controls apart. The word is the string "word_" + the name of the
 * picture it shows (a _n/_p state suffix left off), so it follows setImageResource and, being a
 * part of this view, its visibility; a picture with no such string shows no word.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mWord;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:src is read here so that a picture set in layout XML also gets its word.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        setWord(a.getResourceId(0, 0));
        a.recycle();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
        mPaint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setWord(resId);
    }

    private void setWord(int resId) {
        mWord = null;
        if (resId != 0) {
            // For example, a picture named btn_call_p gives btn_call, which looks up the string
            // word_btn_call.
            String name = getResources().getResourceEntryName(resId).replaceAll("_[np]$", "");
            // getIdentifier returns 0 when there is no such string, and the word is then left
            // null.
            int wordId = getResources().getIdentifier("word_" + name, "string", getContext().getPackageName());
            mWord = wordId == 0 ? null : getResources().getString(wordId);
        }
        // Redraws so the old word does not stay after the picture changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWord == null) {
            return;
        }
        // 11sp, made smaller when the word is wider than the control.
        float size = 11 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(size);
        // Width less 2dp on each side. Text that is too wide is scaled in proportion: a room of 40
        // and a width of 50 give 11sp × 0.8.
        float room = getWidth() - 4 * getResources().getDisplayMetrics().density;
        float width = mPaint.measureText(mWord);
        if (width > room) {
            mPaint.setTextSize(size * room / width);
        }
        // The baseline is placed so the box from ascent to descent is centred vertically; ascent
        // is negative.
        canvas.drawText(mWord, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
