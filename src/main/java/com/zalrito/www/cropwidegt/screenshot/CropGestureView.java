/*
 * Shows a bitmap and lets the user crop it or draw rectangles, ovals, arrows, freehand strokes and
 * text over it, then save or share the result. When a tool is set, touch events update mCropRect
 * or mPath during a gesture. On release, the finished shape is pushed as a SaveData record onto
 * the mAllActions stack. onDraw replays every stacked record with mPrePaint and then draws the
 * shape still in progress with mCurrentPaint, while back() pops records to undo them.
 * setEditTextView must be called before setType, back, setColor, setSize, saveBitmap or
 * shareBitmap, because each of them uses the attached editor without a null check.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.util.FileUtil;
import com.zalrito.www.cropwidegt.util.ImageUtil;
import com.zalrito.www.cropwidegt.util.PaintUtil;
import com.zalrito.www.cropwidegt.util.TipUtil;
import com.zalrito.www.cropwidegt.view.images.ImageEditTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Implements both editor callbacks so that finishing input in the attached ImageEditTextView, by
 * its own set event or by an IME action, commits a text record.
 */
public class CropGestureView extends ImageView implements TextView.OnEditorActionListener
        , ImageEditTextView.OnEditTextSetListener {
    private ProgressDialog mProgressDialog;
    /**
     * A null value means no tool is active: touches go to the ImageView's default handling and
     * onDraw draws only the stacked records.
     */
    private ToolType mType; // 当前的操作类型
    private Paint mCurrentPaint; // 当前的画笔，主要用于记录当前画笔颜色和宽度
    private Paint mPrePaint; // 之前操作的画笔，主要用于重绘之前操作的图像
    /**
     * Scratch object reused by rectToRectF, so each call overwrites the value returned by the
     * previous one.
     */
    private RectF mTempRectF; // 保存临时的Rect值，通过此对象赋值给OVAL等存储位置信息
    /**
     * Kept bottom to top: onDraw replays it from index 0 so later actions paint over earlier ones,
     * and back() removes the top entry.
     */
    private Stack<SaveData> mAllActions; // 当前已经作用过的所有操作
    /**
     * Bounds of the shape in progress for crop, rectangle, oval and arrow. For arrows, left/top is
     * the start point and right/bottom the end point, so the rect can be inverted. It is emptied
     * after each gesture.
     */
    private Rect mCropRect; // 记录当前截图区域
    private ImageEditTextView mImageEditTextView; // 编辑文本输入
    private Context mContext; // 上下文
    private int mDashWidth = 20, mCurrentWidth, mCurrentTextSize = 0; // 截图虚线宽度 ，当前画笔粗细 ， 当前文字大小
    /**
     * Built during field initialisation, after mDashWidth already holds 20, giving alternating
     * 20-pixel dashes and gaps for the crop frame.
     */
    PathEffect dashEffects = new DashPathEffect(new float[]{mDashWidth, mDashWidth, mDashWidth, mDashWidth}, mDashWidth);
    /**
     * The displayed image is a bitmap made from this one. Cropping stacks this bitmap as the
     * earliest undo point.
     */
    private Bitmap mLastBitmap; // 原始位图
    private int mCurrentColor; // 画笔当前颜色
    /**
     * init replaces mStartWidth with a resource value. It sizes the default square on touch down
     * and also sets the minimum crop size.
     */
    private int mStartWidth = 100, mDownX = 0, mDownY = 0, mMoveX = 0, mMoveY = 0; // 截图框初始宽度  、 触摸的在面板XY坐标和滑动中的坐标
    private final Path mArrowPath = new Path(); // 箭头的路径
    /**
     * Null between mosaic strokes: each stroke builds a new Path, which is handed to its SaveData
     * on release.
     */
    private Path mPath; // 马赛克的路径
    private OnImageToolResultListener mOnImageToolResultListener; // 图像操作后回调接口
    /**
     * Finger offset inside the editor at touch down, used to keep the dragged editor anchored
     * under the finger.
     */
    private int mEditTextDownX = 0, mEditTextDownY = 0; // ImageEditText 移动的坐标

    public CropGestureView(Context context) {
        super(context);
        init();
    }

    public CropGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public CropGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public CropGestureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Both paints start with the same colour and width. mPrePaint is reconfigured from each record
     * in drawAction, and mCurrentPaint is changed by setColor and setSize.
     */
    private void init() {
        this.mContext = getContext();
        mCurrentColor = getResources().getColor(R.color.image_tool_color_1);
        mCurrentWidth = getResources().getDimensionPixelOffset(R.dimen.imagetool_size_1);
        mCurrentTextSize = getResources().getDimensionPixelSize(R.dimen.imagetool_textsize_1);
        mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mCurrentPaint.setColor(mCurrentColor);
        mCurrentPaint.setStyle(Paint.Style.STROKE);
        mCurrentPaint.setStrokeWidth(mCurrentWidth);
        mPrePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPrePaint.setStyle(Paint.Style.STROKE);
        mPrePaint.setColor(mCurrentColor);
        mPrePaint.setStrokeWidth(mCurrentWidth);
        mStartWidth = getResources().getDimensionPixelOffset(R.dimen.crop_rect_default_size);
        mCropRect = new Rect();
        mAllActions = new Stack<>();
        mTempRectF = new RectF();
    }

    public OnImageToolResultListener getOnImageToolResultListener() {
        return mOnImageToolResultListener;
    }

    public void setOnImageToolResultListener(OnImageToolResultListener onImageToolResultListener) {
        this.mOnImageToolResultListener = onImageToolResultListener;
    }

    /**
     * Registers this view for both of the editor's completion callbacks, so text commits arrive at
     * onEditTextSet or onEditorAction.
     */
    public void setEditTextView(ImageEditTextView imageEditTextView) {
        this.mImageEditTextView = imageEditTextView;
        imageEditTextView.setOnEditTextSetListener(this);
        imageEditTextView.setOnEditorActionListener(this);
    }

    /**
     * Keeps the given bitmap as mLastBitmap and displays the result of Bitmap.createBitmap. A null
     * argument leaves the current image unchanged.
     */
    public void setCropBitmap(Bitmap cropBitmap) {
        mLastBitmap = cropBitmap;
        if (mLastBitmap != null) setImageBitmap(Bitmap.createBitmap(mLastBitmap));
    }

    /**
     * Shows a spinner while Glide loads the uri. On failure it returns false so Glide's normal
     * failure handling still runs. On success it returns true, so the listener itself sets the
     * image from a created bitmap instead of Glide setting it on the target.
     */
    public void setImagePath(Uri uri) {
        this.showProgress(null);
        Glide.with(getContext()).load(uri).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Uri, Bitmap>() {
            @Override
            public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                dimissProgress();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                mLastBitmap = resource;
                if (mLastBitmap != null) {
                    setImageBitmap(Bitmap.createBitmap(mLastBitmap));
                }
                dimissProgress();
                return true;
            }
        }).into(CropGestureView.this);
    }

    /**
     * Returns true so the whole gesture is delivered, except on ACTION_DOWN with the text tool.
     * Returning false there ends the gesture, so a tap only opens the text editor. Every handled
     * event updates mMoveX/mMoveY and requests a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (mType == null) {
            result = super.onTouchEvent(event);
        } else {
            mMoveX = (int) event.getX();
            mMoveY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                    // Seeds a default square from the touch point: with mStartWidth 100, a down at
                    // (50,80) gives (50,80,150,180). The preview shows this square until the
                    // finger moves.
                    this.mCropRect.set(mDownX, mDownY, mDownX + mStartWidth, mDownY + mStartWidth);
                    if (mType == ToolType.text) {
                        result = false;
                        openText((int) event.getX(), (int) event.getY());
                    } else if (mType == ToolType.mosaic) {
                        if (mPath == null) mPath = new Path();
                        mPath.moveTo(mDownX, mDownY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.actionUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mType == ToolType.mosaic) {
                        // Starts a path if a move arrives while none exists, beginning at mDownX
                        // and the current mMoveY.
                        if (mPath == null) {
                            mPath = new Path();
                            mPath.moveTo(mDownX, mMoveY);
                        }
                        mPath.lineTo(mMoveX, mMoveY);
                    } else if (mType == ToolType.lable_arrow) {
                        this.mCropRect.right = mMoveX;
                        this.mCropRect.bottom = mMoveY;
                    } else {
                        // Moves only the side on which the finger lies relative to the down point,
                        // so the rect stays ordered. For example, with mStartWidth 100, down
                        // (100,100) then move (40,160) gives (40,100,200,160), because right keeps
                        // its seeded value.
                        if (mMoveX - mDownX > 0) {
                            this.mCropRect.right = mMoveX;
                        } else {
                            this.mCropRect.left = mMoveX;
                        }
                        if (mMoveY - mDownY > 0) {
                            this.mCropRect.bottom = mMoveY;
                        } else {
                            this.mCropRect.top = mMoveY;
                        }
                    }
                    break;
            }
            postInvalidate();
        }
        return result;
    }

    /**
     * Copies mCropRect into the record because mCropRect is emptied afterwards. The mosaic path is
     * handed to its record and mPath is nulled, so the next stroke starts a new Path. Text has no
     * case here because it is committed through the editor callbacks.
     */
    private void actionUp() {
        switch (mType) {
            case crop:
                this.cropBitmap();
                break;
            case lable_rect:
                SaveData rect = new SaveData(ToolType.lable_rect, new Rect(mCropRect), mCurrentColor, mCurrentWidth);
                mAllActions.push(rect);
                break;
            case lable_oval:
                SaveData oval = new SaveData(ToolType.lable_oval, new RectF(mCropRect), mCurrentColor, mCurrentWidth);
                mAllActions.push(oval);
                break;
            case lable_arrow:
                SaveData arrow = new SaveData(ToolType.lable_arrow, new Rect(mCropRect), mCurrentColor, mCurrentWidth);
                mAllActions.push(arrow);
                break;
            case mosaic:
                if (mPath != null) {
                    SaveData mosaic = new SaveData(ToolType.mosaic, mPath, mCurrentColor, mCurrentWidth);
                    mAllActions.push(mosaic);
                }
                mPath = null;
                break;
        }
        this.mCropRect.setEmpty();
    }

    public ToolType getType() {
        return mType;
    }

    /**
     * Also hides any open text editor, clearing its text without committing it.
     */
    public void setType(ToolType type) {
        this.mType = type;
        closeEditText(); // 关闭文本
    }

    /**
     * With the text tool, a call that closes a visible editor does nothing else. Otherwise it pops
     * one record: ordinary shapes disappear because onDraw replays only what remains. A crop
     * record puts its stored bitmap back, and if that record is the original-image marker, the
     * method recurses to undo one more entry.
     */
    public void back() {
        boolean result = false;
        if (this.mType == ToolType.text) {
            // 只关闭文本
            result = closeEditText();
        }
        if (result || this.mAllActions.isEmpty()) return;
        // 撤销之前的操作
        SaveData saveData = this.mAllActions.pop();
        if (saveData.mType == ToolType.crop && saveData.mCropBitmap != null) {
            this.setImageBitmap(saveData.mCropBitmap); // 设置之前保存的图像
            if (saveData.mSrcBitmap) {
                // 如果上一张是原来的图像  则继续撤销到上上张
                this.back();
                this.postInvalidate();
            }
        } else {
            this.postInvalidate();
        }
    }

    /**
     * Resets the path effect and stroke width each frame because the crop preview changes them on
     * the shared mCurrentPaint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先绘制栈中的操作
        int size = mAllActions.size();
        // Records whose mDraw is false, which are the crop snapshots, are skipped inside
        // drawAction.
        for (int i = 0; i < size; i++) {
            SaveData saveData = mAllActions.get(i);
            this.drawAction(canvas, saveData);
        }
        // 绘制当前操作
        if (this.mType == null) return;
        mCurrentPaint.setPathEffect(null);
        mCurrentPaint.setStrokeWidth(mCurrentWidth);
        switch (mType) {
            case crop:
                mCurrentPaint.setStyle(Paint.Style.STROKE);
                // The crop frame is drawn with the dash width and dash effect, both reset at the
                // top of the next frame.
                mCurrentPaint.setStrokeWidth(mDashWidth);
                mCurrentPaint.setPathEffect(dashEffects);
                this.drawRect(canvas, mCropRect, mCurrentPaint);
                break;
            case lable_rect:
                mCurrentPaint.setStyle(Paint.Style.STROKE);
                this.drawRect(canvas, mCropRect, mCurrentPaint);
                break;
            case lable_oval:
                mCurrentPaint.setStyle(Paint.Style.STROKE);
                this.drawOval(canvas, rectToRectF(mCropRect), mCurrentPaint);
                break;
            case lable_arrow:
                // The live arrow uses FILL, so its head is solid, while the stored arrow is
                // replayed in drawAction with STROKE.
                mCurrentPaint.setStyle(Paint.Style.FILL);
                this.drawArrow(canvas, mCropRect, mCurrentPaint, mCurrentWidth);
                break;
            case mosaic:
                mCurrentPaint.setStyle(Paint.Style.STROKE);
                this.drawMosaic(canvas, mPath, mCurrentPaint, mCurrentWidth);
                break;
        }
    }

    /**
     * Colour and width come from the record, so later setColor or setSize calls do not change
     * shapes already drawn.
     */
    private void drawAction(Canvas canvas, SaveData saveData) {
        if (saveData != null && saveData.mDraw) {
            ToolType type = saveData.mType;
            mPrePaint.setColor(saveData.mColor);
            mPrePaint.setStrokeWidth(saveData.mSize);
            switch (type) {
                case crop:
                    mPrePaint.setStyle(Paint.Style.STROKE);
                    this.drawRect(canvas, saveData.mRect, mPrePaint);
                    break;
                case lable_rect:
                    mPrePaint.setStyle(Paint.Style.STROKE);
                    this.drawRect(canvas, saveData.mRect, mPrePaint);
                    break;
                case lable_oval:
                    mPrePaint.setStyle(Paint.Style.STROKE);
                    this.drawOval(canvas, saveData.mRectF, mPrePaint);
                    break;
                case lable_arrow:
                    mPrePaint.setStyle(Paint.Style.STROKE);
                    this.drawArrow(canvas, saveData.mRect, mPrePaint, saveData.mSize);
                    break;
                case mosaic:
                    mPrePaint.setStyle(Paint.Style.STROKE);
                    this.drawMosaic(canvas, saveData.mPath, mPrePaint, saveData.mSize);
                    break;
                case text:
                    mPrePaint.setStyle(Paint.Style.FILL);
                    // The text size set here stays on mPrePaint, but only the text case relies on
                    // it.
                    mPrePaint.setTextSize(saveData.mSize);
                    this.drawText(canvas, saveData.mX, saveData.mY, mPrePaint, saveData.mText);
                    break;
            }
        }
    }

    private void drawRect(Canvas canvas, Rect rect, Paint paint) {
        if (rect == null) return;
        canvas.save();
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    private void drawOval(Canvas canvas, RectF rectF, Paint paint) {
        if (rectF == null) return;
        canvas.save();
        canvas.drawOval(rectF, paint);
        canvas.restore();
    }

    /**
     * Draws a shaft from (left,top) to (right,bottom) and a triangular head at the end point. The
     * head corners are the end point minus the shaft vector rotated by ±Math.sin(0.5) radians
     * (about 0.479) and scaled to sqrt(size).
     */
    public void drawArrow(Canvas canvas, Rect rect, Paint paint, float size) {
        if (rect == null) return;
        canvas.save();
        final int sx = rect.left;
        final int sy = rect.top;
        final int ex = rect.right;
        final int ey = rect.bottom;

        // 绘制箭头的函数
        double awrad = Math.sin(0.5); // 箭头角度
        // Example with size 16 on (0,0)→(100,0): the head length is 4, and the corners come out
        // near (96.45,-1.84) and (96.45,1.84), which the int casts truncate to (96,-1) and (96,1).
        double arraow_len = Math.sqrt(size); // 箭头的长度
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];
        int x3 = (int) x_3;
        int y3 = (int) y_3;
        int x4 = (int) x_4;
        int y4 = (int) y_4;
        // 画线
        canvas.drawLine(sx, sy, ex, ey, paint);
        // The path field is reset and reused for each arrow rather than allocated per frame.
        mArrowPath.reset();
        mArrowPath.moveTo(ex, ey);
        mArrowPath.lineTo(x3, y3);
        mArrowPath.lineTo(x4, y4);
        mArrowPath.close();
        canvas.drawPath(mArrowPath, paint);
        canvas.restore();
    }

    /***
     * 根据点坐标、夹角计算变换。
     * */
    private double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        // Rotates (px,py) by ang using the standard 2D rotation, then normalises the result and
        // scales it to newLen. Both callers pass isChLen as true.
        double rotated[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            rotated[0] = vx;
            rotated[1] = vy;
        }
        return rotated;
    }

    /**
     * The stroke width comes from the paint, which the caller has already set from the size.
     */
    private void drawMosaic(Canvas canvas, Path path, Paint paint, float size) {
        if (path == null) return;
        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawText(Canvas canvas, float x, float y, Paint paint, String text) {
        canvas.save();
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /**
     * Acts only when the editor is hidden, so a second tap while it is open does nothing. The
     * touch point is offset by this view's getX/getY when placing the editor.
     */
    private void openText(int x, int y) {
        if (mImageEditTextView.getVisibility() != View.VISIBLE) {
            mImageEditTextView.setVisibility(View.VISIBLE);
            mImageEditTextView.setTextColor(this.mCurrentColor);
            mImageEditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mCurrentTextSize);
            mImageEditTextView.setX(x + getX());
            mImageEditTextView.setY(y + getY());
            // On each move, shifts the editor by the finger's offset from its down position.
            // Because event coordinates are relative to the moving editor, this keeps the finger
            // on the same spot.
            mImageEditTextView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mEditTextDownX = (int) event.getX();
                            mEditTextDownY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mImageEditTextView.setX(mImageEditTextView.getX() + event.getX() - mEditTextDownX);
                            mImageEditTextView.setY(mImageEditTextView.getY() + event.getY() - mEditTextDownY);
                            Log.e("crop_tool", "" + (mImageEditTextView.getX() + event.getX() - mEditTextDownX) + " | " + (mImageEditTextView.getY() + event.getY() - mEditTextDownY));
                            break;
                    }
                    return true;
                }
            });
            Log.e("crop_tool", "" + getX() + " | " + getY());
            mImageEditTextView.requestFocus();
            keyboard(true);
        }
    }

    /**
     * Returns true only if the editor was visible. back() uses this to decide whether the call
     * only closed the editor.
     */
    private boolean closeEditText() {
        boolean result = false;
        if (mImageEditTextView.getVisibility() == View.VISIBLE) {
            mImageEditTextView.setVisibility(View.INVISIBLE);
            mImageEditTextView.setText(null);
            result = true;
        }
        return result;
    }

    private void keyboard(boolean show) {
        InputMethodManager inputMgr = (InputMethodManager) mImageEditTextView.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            inputMgr.showSoftInput(mImageEditTextView, InputMethodManager.SHOW_FORCED);
        } else {
            inputMgr.hideSoftInputFromWindow(mImageEditTextView.getWindowToken(), 0);
        }
    }

    /**
     * Converts the editor position back into this view's coordinates. The baseline is the editor
     * top plus the text height that PaintUtil reports for mCurrentPaint, whose text size setSize
     * keeps equal to mCurrentTextSize.
     */
    @Override
    public void onEditTextSet(String text) {
        keyboard(false);
        float x = mImageEditTextView.getX() - getX(), y = mImageEditTextView.getY() - getY(), y1 = y + PaintUtil.getPaintHeight(this.mCurrentPaint);
        int color = mCurrentPaint.getColor();
        SaveData saveData = new SaveData(ToolType.text, x, y1, text, color, this.mCurrentTextSize);
        mAllActions.push(saveData);
        closeEditText();
        postInvalidate();
    }

    /**
     * Only DONE or GO commit the text, placing the baseline at the editor top plus half its
     * height. Other actions return false so default handling continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            keyboard(false);
            float x = mImageEditTextView.getX() - getX(), y = mImageEditTextView.getY() - getY(), y1 = y + mImageEditTextView.getHeight() / 2;
            String resultText = v.getText().toString();
            int color = mCurrentPaint.getColor();
            SaveData saveData = new SaveData(ToolType.text, x, y1, resultText, color, this.mCurrentTextSize);
            mAllActions.push(saveData);
            closeEditText();
            postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将Rect类型转换为RectF类型，使用同一个对象，减少GC
     *
     * @param rect
     * @return
     */
    private RectF rectToRectF(Rect rect) {
        // The returned object is shared and valid only until the next call. It is used for the
        // live oval preview, while stored ovals keep their own RectF.
        mTempRectF.setEmpty();
        mTempRectF.set(rect);
        return mTempRectF;
    }

    /**
     * One undo entry. Which fields are filled depends on the constructor: a position and text, a
     * bitmap, a path, a Rect or a RectF.
     */
    public class SaveData {
        /**
         * mDraw is true by default. Only the bitmap constructor can set it false, which keeps crop
         * snapshots out of onDraw.
         */
        private boolean mDraw = true, mSrcBitmap = false; // 是否需要绘制 , 是否是原来的图像
        private ToolType mType;
        private Rect mRect; // crop、lable_rect、lable_arrow 信息
        private RectF mRectF; // lable_oval
        private Path mPath;
        private String mText; // 文字内容
        private float mX, mY; // 坐标信息
        private Bitmap mCropBitmap;
        private int mColor; // 颜色信息
        private float mSize; // 粗细信息或者文字大小

        public SaveData(ToolType type, float x, float y, String text, int color, float size) {
            this.mType = type;
            this.mX = x;
            this.mY = y;
            this.mText = text;
            this.mColor = color;
            this.mSize = size;
        }

        /**
         * Crop snapshot: it stores only the bitmap, with mSrcBitmap marking the original-image
         * entry that back() passes through.
         */
        public SaveData(ToolType type, Bitmap bitmap, boolean isSrcBitmap, boolean isDraw) {
            this.mType = type;
            this.mCropBitmap = bitmap;
            this.mDraw = isDraw;
            this.mSrcBitmap = isSrcBitmap;
        }

        public SaveData(ToolType type, Path path, int color, float size) {
            this.mType = type;
            this.mPath = path;
            this.mColor = color;
            this.mSize = size;
        }

        public SaveData(ToolType type, Rect rect, int color, float size) {
            this.mType = type;
            this.mRect = rect;
            this.mColor = color;
            this.mSize = size;
        }

        public SaveData(ToolType type, RectF rectF, int color, float size) {
            this.mType = type;
            this.mRectF = rectF;
            this.mColor = color;
            this.mSize = size;
        }


    }

    /**
     * Renders the whole view, annotations included, on the calling thread via ImageUtil, then
     * writes it in the background. Any open text edit is discarded first.
     */
    public void saveBitmap() {
        closeEditText();
        AsyncTaskCompat.executeParallel(new SaveBitmapTask(false), ImageUtil.viewToBitmap(this));
    }

    public void shareBitmap() {
        closeEditText();
        AsyncTaskCompat.executeParallel(new SaveBitmapTask(true), ImageUtil.viewToBitmap(this));
    }

    private void showProgress(String message) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new ProgressDialog(this.mContext);
            this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        this.mProgressDialog.setMessage(message);
        this.mProgressDialog.show();
    }

    private void dimissProgress() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Runs in three stages: onPreExecute shows the spinner, doInBackground writes the PNG, and
     * onPostExecute dismisses the spinner and reports the saved path or shares it.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {

        private boolean mShare;

        public SaveBitmapTask(boolean share) {
            this.mShare = share;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.mShare) {
                showProgress(mContext.getResources().getString(R.string.screenshot_share));
            } else {
                showProgress(mContext.getResources().getString(R.string.screenshot_save));
            }
        }

        /**
         * Returns the written path, or null if no bitmap was given or the stream failed to open or
         * close. The rendered bitmap is recycled after the attempt in every case.
         */
        @Override
        protected String doInBackground(Bitmap... params) {
            String result = null;
            if (params != null && params.length >= 1 && params[0] != null) {
                result = FileUtil.getScreenShotsName(mContext);
                final Bitmap bitmap = params[0];
                try {
                    FileOutputStream out = new FileOutputStream(result);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                } finally {
                    if (bitmap != null) bitmap.recycle();
                }
            }
            return result;
        }

        /**
         * Acts only if the path is non-empty and the file exists. Otherwise the spinner is
         * dismissed with no message.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CropGestureView.this.dimissProgress();
            if (!TextUtils.isEmpty(s) && new File(s).exists()) {
                if (this.mShare) {
                    sharePath(s);
                } else {
                    TipUtil.show(mContext, s);
                }
            }
        }
    }

    /**
     * A registered listener takes precedence. Without one, the file is opened with an ACTION_VIEW
     * intent using an image MIME type.
     */
    private void sharePath(String path) {
        if (mOnImageToolResultListener != null) {
            mOnImageToolResultListener.onImageToolResult(ToolType.share, path);
            return;
        }
        // 默认的分享
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        mContext.startActivity(intent);
    }

    /**
     * Called with ToolType.share and the saved file path when sharing.
     */
    public interface OnImageToolResultListener {
        void onImageToolResult(ToolType type, String text);
    }

    /**
     * Affects only actions made after this call, since stored records keep their own colour. The
     * style matters only for updating the editor's text colour.
     */
    public void setColor(ToolType style, int color) {
        mCurrentColor = color;
        mCurrentPaint.setColor(mCurrentColor);
        if (style == ToolType.text) mImageEditTextView.setTextColor(color);
        postInvalidate();
    }

    /**
     * Applies both the stroke width and the text size whatever the style, and also resizes the
     * editor's text.
     */
    public void setSize(ToolType style, int size_pixel, int text_size_pixel) {
        this.mCurrentWidth = size_pixel;
        this.mCurrentPaint.setStrokeWidth(this.mCurrentWidth);
        this.mCurrentTextSize = text_size_pixel;
        this.mCurrentPaint.setTextSize(text_size_pixel);
        mImageEditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mCurrentTextSize);
        postInvalidate();
    }

    private SaveData actionPeek() {
        return mAllActions.isEmpty() ? null : mAllActions.peek();
    }


    /**
     * Crops only if the selection is at least mStartWidth + 2 × mCurrentWidth on each side. For
     * example, with 100 and 4 that is 108, so a tap that leaves the default 100-pixel square does
     * not crop.
     */
    private void cropBitmap() {
        if (this.mCropRect.width() > 0 && this.mCropRect.height() > 0 && this.mCropRect.width() >= this.mStartWidth + mCurrentWidth * 2 && this.mCropRect.height() >= this.mStartWidth + mCurrentWidth * 2) {
            Log.e("crop_tool", "cropBitmap->  ");
            Rect rect = new Rect(this.mCropRect);
            // Empties the selection before the snapshot, since getCurrentBitmap draws through
            // onDraw, which paints the current crop frame.
            this.mCropRect.setEmpty();
            this.postInvalidate();
            Bitmap src = getCurrentBitmap();
            if (src != null) {
                int bwidth = src.getWidth();
                int bheight = src.getHeight();
                // The snapshot is the size of the view, so selection coordinates match it. They
                // are clamped because the finger can move outside the view.
                if (rect.left < 0) {
                    rect.left = 0;
                }
                if (rect.top < 0) {
                    rect.top = 0;
                }
                if (rect.right > bwidth) {
                    rect.right = bwidth;
                }
                if (rect.bottom > bheight) {
                    rect.bottom = bheight;
                }
                final Bitmap result = Bitmap.createBitmap(src, rect.left, rect.top, rect.width(), rect.height());
                this.setImageBitmap(result);
                // Stacked annotations are cleared because they are already part of the snapshot.
                // The original image is pushed as the marker entry, then the pre-crop snapshot on
                // top, so back() first restores the snapshot and then the original.
                mAllActions.clear(); // 清空集合
                SaveData saveData = this.actionPeek();
                if (saveData == null || !saveData.mSrcBitmap) {
                    mAllActions.push(new SaveData(ToolType.crop, mLastBitmap, true, false));
                }
                // 保存裁剪前的画面，用于撤销
                mAllActions.push(new SaveData(ToolType.crop, src, false, false));
            }
        }
    }

    // 获取当前View绘制的图像
    private Bitmap getCurrentBitmap() {
        // Draws the whole view, meaning the image, every stacked record and the current preview,
        // into a new ARGB_8888 bitmap the size of the view.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        setDrawingCacheEnabled(false);
        return bitmap;
    }
}
