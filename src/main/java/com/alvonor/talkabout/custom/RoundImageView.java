/*
 * Clips an image view's drawing to a rectangle whose corners are rounded by 12 px. onLayout caches
 * the view's size. onDraw builds a path of straight edges joined by quadratic curves, clips the
 * canvas to that path, and then lets the image view draw inside the clip.
 */
package com.alvonor.talkabout.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 *  圆角矩形
 * **/
public class RoundImageView extends AppCompatImageView {
    float width, height;
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Canvas.clipPath is not supported on hardware-accelerated canvases below API 18, so this
        // view is drawn in software on those devices.
        if(Build.VERSION.SDK_INT < 18){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }




    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 12;

        // A view no larger than the radius in either direction skips clipping and draws as a plain
        // rectangle.
        if (width > radius && height > radius) {
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

}
