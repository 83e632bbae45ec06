/*
 * A square colour swatch that fills its whole area with one colour and, when selected, frames it
 * with a red border and a white border just inside it. setColor and setSelected each store a value
 * and request a redraw only when the value changes. onSizeChanged sizes the two border rectangles
 * that onDraw then strokes.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SelectColorView extends View {

    /**
     * Stroke width in pixels, and also the inset between the outer and inner border rectangles.
     */
    private final int mBorderWidth = 2;
    private final int mOutBorderColor = Color.parseColor("#fb4747");
    private final int mInnerBorderColor = Color.parseColor("#ffffff");

    private Paint mBorderPaint;

    private int mColor;

    private Rect mOutRect;
    private Rect mInnerRect;

    private boolean mSelected = false;

    public SelectColorView(Context context) {
        super(context);
        init();
    }


    public SelectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mOutRect = new Rect();
        mInnerRect = new Rect();

    }


    public int getColor() {
        return mColor;
    }

    /**
     * The starting colour is 0, which is fully transparent, so calling setColor(0) before any
     * other value is a no-op and the swatch paints nothing. postInvalidate lets this be called
     * from a non-UI thread.
     */
    public void setColor(int color) {
        if (color != mColor) {
            mColor = color;
            postInvalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mSelected != selected) {
            mSelected = selected;
            postInvalidate();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOutRect.set(0, 0, w, h);
        // Strokes are centred on the rectangle edge, so with width 2 the outer rectangle paints x
        // from -1 to 1 (half of it clipped) and the inner one paints x from 1 to 3. The result is
        // a 1px red line with a 2px white line directly inside it.
        mInnerRect.set(mBorderWidth, mBorderWidth, w - mBorderWidth, h - mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        canvas.drawColor(mColor);

        if (mSelected) {
            mBorderPaint.setColor(mOutBorderColor);
            canvas.drawRect(mOutRect, mBorderPaint);

            mBorderPaint.setColor(mInnerBorderColor);
            canvas.drawRect(mInnerRect, mBorderPaint);
        }

        canvas.restore();
    }
}
