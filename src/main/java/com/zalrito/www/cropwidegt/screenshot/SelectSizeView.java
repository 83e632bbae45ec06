/*
 * A round size option that fills a circle whose diameter is the size taken from the parent's
 * measure spec, and adds a red ring with a white ring inside it when selected. onMeasure records
 * that size and grows the view by padding and border so the rings fit. onDraw centres the circle
 * using the recorded width.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalrito.www.cropwidegt.R;

public class SelectSizeView extends View {

    private final int mBorderWidth = 2;
    private final int mOutBorderColor = Color.parseColor("#fb4747");
    private final int mInnerBorderColor = Color.parseColor("#ffffff");

    private Paint mBorderPaint;

    private int mColor;

    private boolean mSelected = false;

    private int mRealWidth;
    private int mRealHeight;

    public SelectSizeView(Context context) {
        super(context);
        init();
    }


    public SelectSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectSizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        // The fill colour is fixed at construction from a colour resource, and no setter changes
        // it.
        mColor = getResources().getColor(R.color.image_tool_item_selected_color);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);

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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so the spec size becomes the diameter as is; an UNSPECIFIED
        // spec carrying 0 gives a circle of radius 0.
        mRealWidth = MeasureSpec.getSize(widthMeasureSpec);
        mRealHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a spec size of 40 with no padding measures 44 by 44, and onDraw then draws a
        // circle of radius 20 centred at (22, 22), leaving 2px on each side for the ring strokes.
        setMeasuredDimension(
                mRealWidth + getPaddingLeft() + getPaddingRight() + mBorderWidth * 2,
                mRealHeight + getPaddingTop() + getPaddingBottom() + mBorderWidth * 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        mBorderPaint.setColor(mColor);
        mBorderPaint.setStyle(Paint.Style.FILL);
        // Only the recorded width sets the radius; mRealHeight feeds the measured height but not
        // the drawing.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRealWidth / 2, mBorderPaint);

        if (mSelected) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mOutBorderColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRealWidth / 2, mBorderPaint);

            mBorderPaint.setColor(mInnerBorderColor);
            // Offset by mBorderWidth, so the white ring sits just inside the red one.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRealWidth / 2 - mBorderWidth, mBorderPaint);
        }

        canvas.restore();
    }
}
