/*
 * Screen that shows an image for editing and connects the ImageToolView toolbar to the
 * CropGestureView editor. The image comes from a URI in the launching intent or, when there is
 * none, from the screenshot bitmap held by the application. Toolbar taps arrive in
 * onImageToolClick, which switches the editor's tool, runs back, save or share, or applies a size
 * or color and stores its index in preferences. On start, the stored indices are read back and
 * applied to both views. A share result from the editor is handed to ShareUtil.sysShare, and a
 * switch button slides the tool panel down and back.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalrito.www.cropwidegt.BaseActivity;
import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.ScreenShotApplication;
import com.zalrito.www.cropwidegt.share.ShareUtil;
import com.zalrito.www.cropwidegt.util.AppStatUtil;
import com.zalrito.www.cropwidegt.util.PreferenceUtil;
import com.zalrito.www.cropwidegt.view.images.ImageEditTextView;

import java.io.File;

public class PreviewPictureActivity extends BaseActivity implements ImageToolView.OnImageToolClickListener, CropGestureView.OnImageToolResultListener {


    private static final String IMAGE_EXTRA_KEY = "imageextra";

    private CropGestureView mCropGestureView;
    private ImageToolView mImageToolView;
    private View mToolView;

    /**
     * Intent for showing the held screenshot. It carries no data URI, and NEW_TASK with CLEAR_TASK
     * starts it in a fresh task, which allows a launch from a non-activity context.
     */
    public static final Intent newIntent(Context context) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Intent for an image file on disk, passed as a file URI in the intent data, which getData
     * reads in onCreate.
     */
    public static final Intent newIntent(Context context,String imagePath) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromFile(new File(imagePath)));
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_layout);
        Intent intent = getIntent();
        Uri data = getData(intent);
        mCropGestureView = (CropGestureView) findViewById(R.id.cropimageview);
        mCropGestureView.setEditTextView((ImageEditTextView) findViewById(R.id.image_edittext_view));
        mCropGestureView.setOnImageToolResultListener(this);
        mImageToolView = (ImageToolView) findViewById(R.id.imagetool);
        mImageToolView.setOnImageToolClickListener(this);
        // Restores the last picked indices, each defaulting to 0. onImageToolClick writes the same
        // keys, and it always gives presize and pretextsize the same value.
        int preSizeIndex = PreferenceUtil.newInstance(getApplicationContext()).getInt("presize", 0);
        int preTextSizeIndex= PreferenceUtil.newInstance(getApplicationContext()).getInt("pretextsize",0);
        int preColorIndex = PreferenceUtil.newInstance(getApplicationContext()).getInt("precolor", 0);
        // Size and color are applied to the editor's current type first, and then the toolbar
        // highlights are synced from the same indices.
        mCropGestureView.setSize(mCropGestureView.getType(),ToolType.getSizeByIndex(getApplicationContext(),preSizeIndex),ToolType.getTextSizeByIndex(getApplicationContext(),preTextSizeIndex));
        mCropGestureView.setColor(mCropGestureView.getType(),mImageToolView.getSelectColorByIndex(preColorIndex));
        mImageToolView.setSelectColorIndex(preColorIndex);
        mImageToolView.setSelectSizeIndex(preSizeIndex);
        mToolView = findViewById(R.id.image_tool_rl);
        findViewById(R.id.imagetool_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleToolView();
            }
        });

        // The held screenshot is used only when the intent has no URI. The capture animation runs
        // first, and the bitmap goes to the editor only on success; otherwise the screen closes.
        if (data == null && getScreenShotBitmap() != null) {
            GlobalScreenshot globalScreenshot = new GlobalScreenshot(getApplicationContext());
            globalScreenshot.takeScreenshot(getScreenShotBitmap(), new GlobalScreenshot.onScreenShotListener() {
                @Override
                public void onStartShot() {
                    Log.e("preview","开始截图动画");
                }

                @Override
                public void onFinishShot(boolean success) {
                    Log.e("preview","完成截图动画 ： "+success);
                    if (!success) {
                        finish();
                    } else {
                        mCropGestureView.setCropBitmap(getScreenShotBitmap());
                    }
                }
            },true, true);

        } else if (data != null) {
            // A URI from the intent is loaded directly, even when a screenshot bitmap is also
            // held.
            mCropGestureView.setImagePath(data);
        }

    }

    private void toggleToolView(){
        // A positive translation means the panel is slid down, so it goes back to 0; otherwise it
        // moves down by the toolbar's height.
        if (mToolView.getTranslationY()>0){
            startAnimation(mToolView,0);
        }else{
            startAnimation(mToolView,mImageToolView.getHeight());
        }
    }

    private void startAnimation(View view,int y){
        // Animates translationY to y over 200 ms with deceleration and plays it once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,"TranslationY",y);
        animator.setDuration(200);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }



    private Uri getData(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The action starts as an empty string because a switch on a null String throws
        // NullPointerException; a missing action therefore falls to the default branch.
        String action = "";
        if (!TextUtils.isEmpty(intent.getAction())) {
            action = intent.getAction();
        }
        Uri uri = null;
        switch (action) {
            case Intent.ACTION_VIEW:
                uri = intent.getData();
                break;
            // SEND carries the image as the EXTRA_STREAM parcelable, while every other action uses
            // the intent data.
            case Intent.ACTION_SEND:
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                break;
            case Intent.ACTION_EDIT:
                uri = intent.getData();
                break;
            default:
                uri = intent.getData();
                break;
        }

        return uri;
    }

    private Bitmap getScreenShotBitmap() {
        // The bitmap held by ScreenShotApplication; it can be null, and onCreate checks for that.
        return ((ScreenShotApplication) getApplication()).getScreenShotBitmap();
    }

    @Override
    public void onImageToolClick(int setType, ToolType toolType, int index) {
        if (setType == ImageToolView.SET_TYPE_TOOL) {
            if (toolType != null) {
                // Every tool tap is logged as an event under the enum name before it is handled.
                AppStatUtil.onEvent(getApplicationContext(), toolType.name());
                switch (toolType) {
                    case crop:
                        //裁剪
                        mCropGestureView.setType(ToolType.crop);
                        break;
                    case lable_rect:
                        mCropGestureView.setType(ToolType.lable_rect);
                        break;
                    case lable_oval:
                        mCropGestureView.setType(ToolType.lable_oval);
                        break;
                    case lable_arrow:
                        mCropGestureView.setType(ToolType.lable_arrow);
                        break;
                    case mosaic:
                        mCropGestureView.setType(ToolType.mosaic);
                        break;
                    case text:
                        mCropGestureView.setType(ToolType.text);
                        break;
                    case back:
                        mCropGestureView.back();
                        break;
                    case save:
                        mCropGestureView.saveBitmap();
                        break;
                    case share:
                        mCropGestureView.shareBitmap();
                        break;
                    default:
                        // Any tool not listed above clears the editor's type to null.
                        mCropGestureView.setType(null);
                        break;

                }
            }

        } else if (setType == ImageToolView.SET_TYPE_SIZE) {
            // A single index drives both the stroke size and the text size, so both preference
            // keys receive the same value.
            mCropGestureView.setSize(mCropGestureView.getType(),ToolType.getSizeByIndex(getApplicationContext(),index),ToolType.getTextSizeByIndex(getApplicationContext(),index));
            PreferenceUtil.newInstance(getApplicationContext()).putInt("pretextsize",index);
            PreferenceUtil.newInstance(getApplicationContext()).putInt("presize", index);
        } else if (setType == ImageToolView.SET_TYPE_COLOR) {
            // The color is looked up by index in the toolbar's color list, which falls back to a
            // default color when the index is out of range.
            mCropGestureView.setColor(mCropGestureView.getType(), mImageToolView.getSelectColorByIndex(index));
            PreferenceUtil.newInstance(getApplicationContext()).putInt("precolor", index);
        }
    }

    @Override
    public void onImageToolResult(ToolType toolType, String filePath) {

        // Only share results are acted on; results for other tool types are ignored.
        switch (toolType){
            case share:
                ShareUtil.sysShare(this,filePath);
                break;
        }

    }
}
