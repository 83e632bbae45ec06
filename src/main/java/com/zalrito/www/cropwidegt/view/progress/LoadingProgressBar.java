/*
 * Draws a filled bar, optionally with rounded corners or growing from the right, whose length is
 * progress/max of the measured width. setProgress stores the values in one shared ProgressData
 * object and posts it to a Handler with a 25 ms delay. The handler turns the values into stopX and
 * invalidates, and onDraw paints the rectangle from stopX. Once the bar reaches full width, onDraw
 * calls resetProgress, which pushes stopX past the width so later draws show nothing. Detaching
 * nulls the handler, data and paint, and they are rebuilt lazily on the next use.
 */
package com.zalrito.www.cropwidegt.view.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalrito.www.cropwidegt.R;

public class LoadingProgressBar extends View {
    private int height;
    private int width;
    private RectF mRectF;
    private Paint mPaint;
    private int progress_Color = Color.BLUE;
    /**
     * Defaults to 0, which makes the paint fully transparent until the loadingAlpha attribute or
     * setProgressAlpha gives a value.
     */
    private int progress_Alpha = 0;
    private boolean isreverse = false;
    private float progressradius = 0;
    /**
     * Right edge of the filled part in pixels (left edge when reversed), written only by
     * ProgressHandler.
     */
    private float stopX = 0;
    private long max_progress = 1;
    private long progress = 0;
    private ProgressHandler mHandler;
    private ProgressData progressData;

    private class ProgressData {
        public long max;
        public long progress;
    }

    public LoadingProgressBar(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public LoadingProgressBar(Context context, AttributeSet attrs,
                                          int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoadingProgressBar(Context context) {
        this(context,null);
    }

    private void init(AttributeSet attrs){
        TypedArray  typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.LoadingProgressBar);
        progress_Color = typedArray.getColor(R.styleable.LoadingProgressBar_loadingColor,progress_Color);
        isreverse = typedArray.getBoolean(R.styleable.LoadingProgressBar_loadingReverse,isreverse);
        progress_Alpha = typedArray.getInteger(R.styleable.LoadingProgressBar_loadingAlpha,progress_Alpha);
        progressradius = typedArray.getDimension(R.styleable.LoadingProgressBar_loadingRadius,progressradius);
        typedArray.recycle();
        ensurePaint();
        mRectF = new RectF();
    }

    /**
     * Made from the current color and alpha, and again after detaching has cleared it.
     */
    private void ensurePaint() {
        if(mPaint == null){
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            mPaint.setColor(progress_Color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(progress_Alpha);
        }
    }

    /**
     * The handler and its data object are created together because detaching nulls both. The
     * no-argument Handler constructor binds to the calling thread's Looper, so the first
     * setProgress after creation or detach must run on a Looper thread, normally the UI thread.
     */
    private void ensureHandler() {
        if(mHandler == null){
            mHandler = new ProgressHandler(this);
            progressData = new ProgressData();
        }
    }
    private void updateProgress(long max, long progress) {
        ensureHandler();
        progressData.max = max;
        progressData.progress = progress;
        // Every queued message carries the same ProgressData, so a message handled later reads
        // whichever values were written last.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1,progressData), 25);
    }

    public void setProgressColor(int colorId){
        this.progress_Color = colorId;
        ensurePaint();
        // setColor also overwrites alpha with the color's own alpha, so the stored alpha is
        // applied again afterwards.
        mPaint.setColor(progress_Color);
        mPaint.setAlpha(progress_Alpha);
        postInvalidate();
    }

    public void setProgressAlpha(int alpha){
        progress_Alpha = alpha;
        ensurePaint();
        mPaint.setAlpha(progress_Alpha);
        postInvalidate();
    }


    private static class ProgressHandler extends Handler {
        private LoadingProgressBar bar;
        public ProgressHandler(LoadingProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(bar!=null) {
                ProgressData data = (ProgressData) msg.obj;
                // A max of 0 or less leaves stopX unchanged instead of dividing by zero.
                if (data != null && data.max > 0) {
                    // Float division, e.g. progress 50, max 200, width 400 gives 50/200*400 = 100
                    // px.
                    bar.stopX = (float) data.progress / data.max * bar.width;
                }
                bar.postInvalidate();
            }
        }

    }

    public long getMax_progress() {
        return max_progress;
    }

    public void setMax_progress(long max_progress) {
        // Does not redraw; the new max is used from the next setProgress.
        this.max_progress = max_progress;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        updateProgress(max_progress, progress);
    }

    public void resetProgress(){
        // Max+1 makes stopX exceed the width (e.g. 201/200*400 = 402), so onDraw skips drawing and
        // the bar disappears. getProgress then reads 0.
        setProgress(max_progress+1);
        progress = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        // Cached for the handler's stopX and for onDraw; stays 0 before the first measure, so
        // nothing is drawn then.
        width = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("View", "onProgressChanged  stopx: "+stopX+"  width: "+width);
        if(stopX>0){
            if (!(stopX>width)) {
                mRectF.setEmpty();
                ensurePaint();
                if (isreverse) {
                    mRectF.set(width - stopX, 0, width, height);
                }else{
                    mRectF.set(0, 0, stopX, height);
                }
                if (progressradius > 0){
                    canvas.drawRoundRect(mRectF, progressradius, progressradius, mPaint);
                }else {
                    canvas.drawRect(mRectF, mPaint);
                }
                // Progress equal to max gives stopX exactly equal to the width (200/200*400 =
                // 400), which starts the reset.
                if ((int)stopX == width){
                    resetProgress();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulled so ensureHandler and ensurePaint rebuild them if the view is used again.
        mHandler = null;
        progressData = null;
        mPaint = null;
    }
}
