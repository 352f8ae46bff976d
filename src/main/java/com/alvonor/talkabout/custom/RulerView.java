/*
 * A horizontally scrolling ruler for picking an integer between a minimum and a maximum. The value
 * is stored as a tick index, which is the value divided by mScaleBase. onDraw lays ticks out from
 * the centre at mScaleSpace pixel steps, shifted by scrollingOffset, and draws a fixed marker
 * image over the middle. Touch events go to a RulerViewScroller, whose callbacks pass pixel
 * distances to doScroll. doScroll turns whole tick widths into value changes, clamps the result
 * and notifies the listener, while onJustify and onFinished settle the leftover offset.
 */
package com.alvonor.talkabout.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.talkabout.R;

public class RulerView extends View {
    private static final int MOD_TYPE_SCALE = 5;

    //---刻度值---//
    private Paint mScalePaint;//画笔
    private TextPaint mScaleValuePaint;//刻度值画笔
    /**
     * Width of the text "0" at the label size. It is used as vertical spacing when placing the
     * label and the tick baseline.
     */
    private float mTpDesiredWidth;
    private int mMidScaleColor;//中长刻度线颜色
    private int mMinScaleColor;//极细刻度线颜色
    private int mMaxScaleColor;//极粗刻度线颜色
    private int mScaleValueColor;//刻度值颜色
    private int mBottomLineColor;//底部线颜色

    private float mMaxScaleWidth;//极粗刻度线的线宽
    private float mMidScaleWidth;//中间长度刻度线的线宽
    private float mMinScaleWidth;//极细刻度线的线宽

    private float mBottomLineWidth;//底部线的线宽
    private float mScaleValueSize;//刻度值文字尺寸

    /**
     * Pixel distance between neighbouring ticks, and also the drag distance that moves the value
     * by one tick.
     */
    private int mScaleSpace = 15;//刻度间隔

    /**
     * Fractions of the content height that onSizeChanged turns into tick heights.
     */
    private float mMaxScaleHeightRatio, mMidScaleHeightRatio, mMinScaleHeightRatio;//刻度高度比重
    private int mMaxScaleHeight, mMidScaleHeight, mMinScaleHeight;//刻度高度

    private boolean isShowScaleValue;//是否显示刻度值
    private boolean isScaleGradient;//是否显示刻度梯度
    //---刻度值---//

    //---进度值---//
    private int mCurrentValue, mMaxValue, mMinValue;//当前值,最大值,最小值
    /**
     * Value represented by one tick. mCurrentValue is kept in tick units, so the real value is
     * mCurrentValue * mScaleBase. Every conversion divides by this field.
     */
    private int mScaleBase = 1;//刻度衡量单位（大于等于1的整数）


    //---进度值---//

    //---中间图片---//
    private Paint mMiddleImgPaint;
    private Bitmap mMiddleImg;
    //---中间图片---//
    private boolean isScrollingPerformed;
    /**
     * Pixel shift left over after doScroll has removed whole ticks. Because that division
     * truncates, the remainder stays strictly between -mScaleSpace and mScaleSpace.
     */
    private int scrollingOffset;
    /**
     * Whether the current gesture has already asked the parent not to intercept touches.
     */
    private boolean isDisallowIntercept;

    private RulerViewScroller scroller;
    private RulerView.OnRulerViewScrollListener onWheelListener;

    /**
     * T is the value type of onChanged; this view always passes String values.
     */
    public interface OnRulerViewScrollListener<T> {
        void onScrollingStarted(RulerView view);

        void onScrollingFinished(RulerView view);

        void onChanged(RulerView view, T oldValue, T newValue);
    }

    public void setScrollingListener(OnRulerViewScrollListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    private float mDownFocusX, mDownFocusY;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dimension defaults here are raw pixels, not dp.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        mMidScaleColor = t.getColor(R.styleable.RulerView_midScaleColor, Color.BLACK);
        mMinScaleColor = t.getColor(R.styleable.RulerView_minScaleColor, Color.BLACK);
        mMaxScaleColor = t.getColor(R.styleable.RulerView_maxScaleColor, Color.BLACK);
        mScaleValueColor = t.getColor(R.styleable.RulerView_scaleValueColor, Color.TRANSPARENT);
        mBottomLineColor = t.getColor(R.styleable.RulerView_bottomLineColor, Color.BLACK);

        mMaxScaleWidth = t.getDimensionPixelSize(R.styleable.RulerView_maxScaleWidth, 2);
        mMidScaleWidth = t.getDimensionPixelSize(R.styleable.RulerView_midScaleWidth, 2);
        mMinScaleWidth = t.getDimensionPixelSize(R.styleable.RulerView_minScaleWidth, 2);
        mBottomLineWidth = t.getDimensionPixelSize(R.styleable.RulerView_bottomLineWidth, 2);
        mScaleValueSize = t.getDimensionPixelSize(R.styleable.RulerView_scaleValueSize, 14);
        mScaleSpace = t.getDimensionPixelSize(R.styleable.RulerView_scaleSpace, 15);

        mMaxScaleHeightRatio = t.getFloat(R.styleable.RulerView_maxScaleHeight, 0.13f);
        mMidScaleHeightRatio = t.getFloat(R.styleable.RulerView_midScaleHeight, 0.13f);
        mMinScaleHeightRatio = t.getFloat(R.styleable.RulerView_minScaleHeight, 0.13f);

        isShowScaleValue = t.getBoolean(R.styleable.RulerView_isShowScaleValue, false);
        isScaleGradient = t.getBoolean(R.styleable.RulerView_isScaleGradient, false);
        mMaxValue = t.getInteger(R.styleable.RulerView_maxValue, 100);
        mMinValue = t.getInteger(R.styleable.RulerView_minValue, 0);
        mScaleBase = t.getInteger(R.styleable.RulerView_scaleBase, 1);

        mCurrentValue = t.getInteger(R.styleable.RulerView_currentValue, 0);
        // Runs after min, max and base have been read, so the XML current value is clamped to that
        // range and converted to tick units.
        setCurrentValue(mCurrentValue);
        // The marker image comes from the middleImg attribute and defaults to the seekbar_thumb
        // mipmap.
        mMiddleImg = BitmapFactory.decodeResource(getResources(), t.getResourceId(R.styleable.RulerView_middleImg, R.mipmap.seekbar_thumb));
        t.recycle();

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setStyle(Paint.Style.STROKE);
        mScalePaint.setAntiAlias(true);

        mScaleValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mScaleValuePaint.setColor(mScaleValueColor);
        mScaleValuePaint.setTextSize(mScaleValueSize);
        mScaleValuePaint.setTextAlign(Paint.Align.CENTER);

        mTpDesiredWidth = Layout.getDesiredWidth("0", mScaleValuePaint);

        mMiddleImgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMiddleImgPaint.setStyle(Paint.Style.STROKE);
        mMiddleImgPaint.setAntiAlias(true);

        // Scroll callbacks from the scroller arrive at scrollingListener below.
        scroller = new RulerViewScroller(context, scrollingListener);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidthSize(widthMeasureSpec), measureHeightSize(heightMeasureSpec));
    }

    private int measureHeightSize(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //程序员已经指定了确切地 dp 数值。
            result = specSize;
        } else {
            // Wrap-content height is the marker image height, plus vertical padding, plus room for
            // two label text heights; under AT_MOST it is capped at the parent's size. Example: a
            // 40 px image with no padding and 14 px text gives 68.
            result = (int) (mMiddleImg.getHeight() + getPaddingTop() + getPaddingBottom() + mScaleValuePaint.getTextSize() * 2);
            result = specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
        }
        return result;
    }

    private int measureWidthSize(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //程序员已经指定了确切地 dp 数值。
            result = specSize;
        } else {
            //默认控件宽度
            result = 400;
            result = specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        } else {
            // Tick heights are fractions of the height inside the padding. For example, 200 px of
            // content with a ratio of 0.13 gives (int) 26 px.
            int height = h - getPaddingTop() - getPaddingBottom();

            mMaxScaleHeight = (int) (height * mMaxScaleHeightRatio);//极粗刻度线总高
            mMidScaleHeight = (int) (height * mMidScaleHeightRatio);//中长刻度线高度
            mMinScaleHeight = (int) (height * mMinScaleHeightRatio);//极细刻度线长度
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        drawScaleLine(canvas, viewWidth, viewHeight);
        drawMiddleImg(canvas,viewWidth,viewHeight);

    }

    /**
     *  画中间指示图。
     * **/
    private void drawMiddleImg(Canvas canvas, int viewWidth, int viewHeight) {
        // Centres the marker within the padded width. Integer division truncates, so a 400 px
        // width with a 41 px image gives left 179.
        float left = (viewWidth - mMiddleImg.getWidth()) / 2;
        // The top sits at two fifths of the content height using integer math; for example, 123
        // gives 24 * 2 = 48.
        float top = viewHeight / 5 * 2;
        canvas.drawBitmap(mMiddleImg, left, top, mMiddleImgPaint);
    }

    private void drawScaleLine(Canvas canvas, int viewWidth, int viewHeight) {
        // Ticks drawn on each side of the centre: enough to cover half the width, plus two. A 400
        // px width with 15 px spacing gives ceil(200 / 15) + 2 = 16.
        drawScaleLine(canvas, (int) (Math.ceil(((float) viewWidth / 2) / mScaleSpace) + 2), scrollingOffset, mCurrentValue, viewWidth, viewHeight);
    }

    private void drawScaleLine(Canvas canvas, int count, int offset, int current, int viewWidth, int viewHeight) {
        //mTpDesiredWidth刻度值文字宽度
        int baseLine = (int) (viewHeight - mTpDesiredWidth - mScaleValuePaint.getTextSize()) - getPaddingBottom();//刻度线底部Y坐标

        // Each pass draws the tick i steps right of the centre (value current + i) and the tick i
        // steps left (current - i), both shifted by the scroll offset. At i = 0 both land on the
        // centre tick. A tick is skipped when its value is outside min and max in tick units, when
        // it lies past the right edge, or when it sits at or left of the left padding.
        for (int i = 0; i < count; i++) {
            float newX = (float) (viewWidth / 2.0 + i * mScaleSpace) + offset;
            int newValue = current + i;
            if (newX <= viewWidth && newValue >= mMinValue/mScaleBase && newValue <= mMaxValue/mScaleBase) {
                drawScaleLine(canvas, newValue, newX, baseLine, count, i, viewHeight);
            }
            // The bottom line runs from each tick to the next tick on its right. It extends half a
            // thick stroke past each end so neighbouring segments join. It is drawn only for
            // values below the maximum, so nothing extends past the last tick.
            if(newValue < mMaxValue/mScaleBase && newValue >= mMinValue/mScaleBase){
                drawBottomLine(canvas, getAlpha(count, i),
                        newX - mMaxScaleWidth / 2, baseLine, newX + mScaleSpace + mMaxScaleWidth / 2, baseLine);
            }

            newX = (float) (viewWidth / 2.0 - i * mScaleSpace) + offset;
            newValue = current - i;
            if (newX > getPaddingLeft() && newValue >= mMinValue/mScaleBase && newValue <= mMaxValue/mScaleBase) {
                drawScaleLine(canvas, newValue, newX, baseLine, count, i, viewHeight);
            }
            if(newValue >= mMinValue/mScaleBase && newValue < mMaxValue/mScaleBase){
                drawBottomLine(canvas, getAlpha(count, i),
                        newX - mMaxScaleWidth / 2, baseLine, newX + mScaleSpace + mMaxScaleWidth / 2, baseLine);
            }

        }
    }

    private void drawBottomLine(Canvas canvas, int alpha, float startX, float baseLine, float stopX, float stopY) {
        mScalePaint.setColor(mBottomLineColor);
        mScalePaint.setStrokeWidth(mBottomLineWidth);
        mScalePaint.setAlpha(alpha);

        canvas.drawLine(startX, baseLine, stopX, stopY, mScalePaint);
    }

    /**
     * Chooses the tick style by its value in tick units. Multiples of 10 get the thick line and an
     * optional label. Other multiples of MOD_TYPE_SCALE get the mid line, and all remaining ticks
     * get the thin line. Labels show value * mScaleBase, so tick 20 with base 5 is labelled 100.
     */
    private void drawScaleLine(Canvas canvas, int value, float cx, int baseLine, int count, int index, int viewHeight) {
        if (value % MOD_TYPE_SCALE == 0) {//每5格一条中长刻度线
            if (value % 10 == 0) {//每10格一条极粗刻度线，并显示刻度值
                drawScaleLine(canvas, mMaxScaleWidth, mMaxScaleColor, getAlpha(count, index),
                        cx, baseLine, cx, baseLine - mMaxScaleHeight);

                if (isShowScaleValue) {
                    mScaleValuePaint.setAlpha(getAlpha(count, index));
                    canvas.drawText(String.valueOf(value*mScaleBase), cx, viewHeight - mTpDesiredWidth, mScaleValuePaint);
                }
            } else {
                drawScaleLine(canvas, mMidScaleWidth, mMidScaleColor, getAlpha(count, index),
                        cx, baseLine, cx, baseLine - mMidScaleHeight);
            }
        } else {
            drawScaleLine(canvas, mMinScaleWidth, mMinScaleColor, getAlpha(count, index),
                    cx, baseLine, cx, baseLine - mMinScaleHeight);
        }
    }

    private void drawScaleLine(Canvas canvas, float strokeWidth, int strokeColor, int alpha, float startX, float startY, float stopX, float stopY) {
        mScalePaint.setStrokeWidth(strokeWidth);
        mScalePaint.setColor(strokeColor);
        mScalePaint.setAlpha(alpha);

        canvas.drawLine(startX, startY, stopX, stopY, mScalePaint);
    }




    /**
     * 获取Paint#setAlpha(int) p值(0~255)
     */
    private int getAlpha(int count, int index) {
        // With the gradient on, alpha fades outward from the centre in integer steps. With count
        // 16, 255 / 16 = 15, so index 0 gets 240 and index 15 gets 15.
        return isScaleGradient ? 255 / count * (count - index) : 255;
    }

    public void setMinValue(int min) {
        // A minimum whose tick index would be below 1 becomes 0, for example min 5 with base 10.
        // The current value is then clamped again.
        mMinValue = min / mScaleBase < 1 ? 0 : min;
        setCurrentValue(mCurrentValue);
        invalidate();
    }

    public void setMaxValue(int max) {
        // A maximum of zero or less is ignored, but the view still redraws.
        if (max > 0) {
            mMaxValue = max;
            setCurrentValue(mCurrentValue);
        }
        invalidate();
    }

    public int getCurrentValue() {
        // Converts from tick units back to a value and clamps it to [0, max]; tick 5 with base 10
        // returns 50.
        return Math.min(Math.max(0, mCurrentValue * mScaleBase), mMaxValue);//防止value为负数或超出最大值
    }


    /**
     * Clamps the request into [max(0, min), max], then stores it in tick units using truncating
     * division. With base 10, 57 becomes tick 5 and reads back as 50.
     */
    public void setCurrentValue(int current) {
        if (current < 0) {
            current = 0;
        }
        if (current <= mMinValue) {
            current = mMinValue;
        }
        if (current > mMaxValue) {
            current = mMaxValue;
        }
        mCurrentValue = current / mScaleBase;
        invalidate();
    }

    /**
     * If the current tick lies outside the allowed range, this converts the overshoot from ticks
     * to pixels, clears the leftover offset and asks the scroller to move by the opposite amount.
     * For example, a tick 2 above the max with 15 px spacing gives delta 30 and scroll(-30, 100).
     * Returning true tells callers to skip their own finishing steps.
     */
    private boolean outOfRange() {
        int delta = 0;
        if (mCurrentValue < mMinValue/mScaleBase) {
            delta = (mCurrentValue - mMinValue/mScaleBase) * mScaleSpace;
        } else if (mCurrentValue > mMaxValue/mScaleBase) {
            delta = (mCurrentValue - mMaxValue/mScaleBase) * mScaleSpace;
        }
        if (delta != 0) {
            scrollingOffset = 0;
            scroller.scroll(-delta, 100);
            return true;
        }
        return false;
    }

    /**
     * Scrolls the ruler
     */
    private void doScroll(int delta) {
        // Whole ticks in the accumulated offset become value changes, and Java division truncates
        // toward zero. With 15 px spacing, an offset of 32 lowers the value by 2 ticks and leaves
        // 2; -32 raises it by 2 and leaves -2. Dragging right therefore lowers the value.
        scrollingOffset += delta;
        int count = scrollingOffset / mScaleSpace;
        if (count != 0) {
            int beforeScrollValue = Math.min(Math.max(mMinValue, mCurrentValue * mScaleBase), mMaxValue);
            mCurrentValue -= count;
            scrollingOffset -= count * mScaleSpace;
            if (mCurrentValue > mMaxValue/mScaleBase) {
                mCurrentValue = mMaxValue/mScaleBase;
            } else if (mCurrentValue < mMinValue/mScaleBase) {
                mCurrentValue = mMinValue/mScaleBase;
            }
            // Tells the scroller whether the value has reached min or max, and stops its motion at
            // either end. Between the ends, both flags are cleared.
            if(getCurrentValue() == mMinValue){
                scroller.setInMinPos(true);
                scroller.setInMaxPos(false);
                scroller.forceFinished(true);
            }else if(getCurrentValue() != mMinValue && getCurrentValue() != mMaxValue){
                scroller.setInMinPos(false);
                scroller.setInMaxPos(false);
            }else if(getCurrentValue() == mMaxValue){
                scroller.setInMinPos(false);
                scroller.setInMaxPos(true);
                scroller.forceFinished(true);
            }


            // The listener receives the before and after values as Strings, each clamped to [min,
            // max]. It is called whenever at least one whole tick was crossed.
            if (onWheelListener != null) {
                int afterScrollValue = Math.min(Math.max(mMinValue, mCurrentValue * mScaleBase), mMaxValue);
                onWheelListener.onChanged(this, beforeScrollValue+"", afterScrollValue+"");
            }
        }
        invalidate();
    }

    private RulerViewScroller.ScrollingListener scrollingListener = new RulerViewScroller.ScrollingListener() {
        @Override
        public void onStarted() {
            Log.i("test", "------------------onStarted: " + isScrollingPerformed + " - " + onWheelListener);
            // Marks that a scroll has started, so onFinished reports the finish only once for each
            // started scroll.
            isScrollingPerformed = true;
            if (onWheelListener != null) {
                onWheelListener.onScrollingStarted(RulerView.this);
            }
        }

        @Override
        public void onScroll(int distance) {
            doScroll(distance);

        }

        @Override
        public void onFinished() {
            Log.i("test", "------------------onFinished: " + isScrollingPerformed);
            // When the value is out of range, a corrective scroll is started and the finish
            // callback and offset reset are skipped.
            if (outOfRange()) {
                return;
            }
            if (isScrollingPerformed) {
                if (onWheelListener != null) {
                    onWheelListener.onScrollingFinished(RulerView.this);
                }
                isScrollingPerformed = false;
            }
            // Drops any sub-tick remainder so the ticks redraw aligned to the current value.
            scrollingOffset = 0;
            invalidate();
        }

        @Override
        public void onJustify() {
            if (outOfRange()) {
                return;
            }
            // Snaps the leftover offset toward a tick. With 15 px spacing the half step is 15 / 2
            // = 7, so offset -10 requests scroll(5), offset 10 requests scroll(-5), and offset 4
            // requests scroll(4). Offsets of magnitude 1 or less are left as they are.
            if (Math.abs(scrollingOffset) > 1) {
                if (scrollingOffset < -mScaleSpace / 2) {
                    scroller.scroll(mScaleSpace + scrollingOffset, 0);
                } else if (scrollingOffset > mScaleSpace / 2) {
                    scroller.scroll(scrollingOffset - mScaleSpace, 0);
                } else {
                    scroller.scroll(scrollingOffset, 0);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled ruler consumes touches but does nothing with them.
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownFocusX = event.getX();
                mDownFocusY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                isDisallowIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved further horizontally than vertically since the down
                // event, this asks the parent to stop intercepting for the rest of the gesture.
                // The request is made only once per gesture, and up or cancel releases it.
                if (!isDisallowIntercept && Math.abs(event.getY() - mDownFocusY) < Math.abs(event.getX() - mDownFocusX)) {
                    isDisallowIntercept = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        // Every event, including the down event, is passed to the scroller, and its result decides
        // whether this view keeps the gesture.
        return scroller.onTouchEvent(event);
    }
}
