/*
 * Shows a grid of ImageModel items loaded by LoadImageLoader, with a catalog list that slides up
 * from below to choose which parent path's images the grid shows. onCreateView inflates the
 * layout, wires the clicks, sets the screenshot checkbox from permissions and a saved preference,
 * then sets up the layout managers and starts the loader. onLoadFinished builds both adapters,
 * which later code relies on. Catalog clicks refill the grid from the AppImageUtil store, and a
 * camera result puts the new photo at its front. mOpen and mTranslationY are shared by the slide
 * animation, the header toggle, the backdrop tap and back-key handling.
 */
package com.zalrito.www.cropwidegt.view.images;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalrito.www.cropwidegt.BaseFragment;
import com.zalrito.www.cropwidegt.GameActivity;
import com.zalrito.www.cropwidegt.MainActivity;
import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.model.ImageModel;
import com.zalrito.www.cropwidegt.screenshot.PreviewPictureActivity;
import com.zalrito.www.cropwidegt.share.ShareUtil;
import com.zalrito.www.cropwidegt.util.ApiParamsUtil;
import com.zalrito.www.cropwidegt.util.AppStatUtil;
import com.zalrito.www.cropwidegt.util.PermissionUtil;
import com.zalrito.www.cropwidegt.util.PreferenceUtil;
import com.zalrito.www.cropwidegt.util.TipUtil;
import com.zalrito.www.cropwidegt.view.WebViewActivity;

import java.util.List;

/**
 * 展示图片的界面
 */
public class ShowImageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ImageModel>>, View.OnClickListener, ShowImageAdapter.OnItemClickListener {

    /**
     * Compared with requestCode in onActivityResult; a photo is added only when this code arrives
     * together with RESULT_OK.
     */
    public static final int CAMERA_REQUEST_CODE = 14;
    public static final int EXTERNAL_REQUEST_CODE = 16;

    private RecyclerView mAllImageRecyclerView;
    private ShowImageAdapter mAllImageAdapter;
    private RecyclerView mCataImageRecyclerView;
    private ShowImageAdapter mCataImageAdapter;
    /**
     * Pixel distance the catalog list sits below its open position, and the divisor for the fade.
     * It is screen height minus the top-margin dimen, e.g. 1920 - 300 = 1620.
     */
    private int mTranslationY = 0;
    /**
     * Set only in onAnimationEnd, so it is true only once an open animation has finished and false
     * again only after a close finishes.
     */
    private boolean mOpen = false;
    private Button mHeaderGallery;
    private View mCataParentView;
    private View mFootBarView;
    private CheckBox mCanScreenShotBox;

    /**
     * Created on the first camera tap and then kept, so that onActivityResult can ask the same
     * instance for the picture's Uri; while it is null, camera results are ignored.
     */
    private CameraUtil mCameraUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.showimage_layout, container, false);
        mAllImageRecyclerView = (RecyclerView) parentView.findViewById(R.id.showimage_recyclerview);
        mCataImageRecyclerView = (RecyclerView) parentView.findViewById(R.id.showimage_cata_recyclerview);
        mHeaderGallery = (Button) parentView.findViewById(R.id.header_gallery);
        mHeaderGallery.setOnClickListener(this);

        mCataParentView = parentView.findViewById(R.id.showimage_cata_recyclerview_parent);
        mCataParentView.setOnClickListener(this);
        mFootBarView = parentView.findViewById(R.id.footerbar);
        parentView.findViewById(R.id.footer_camera).setOnClickListener(this);
        parentView.findViewById(R.id.footer_contact_me).setOnClickListener(this);
        parentView.findViewById(R.id.footer_game_center).setOnClickListener(this);
        parentView.findViewById(R.id.footer_share_us).setOnClickListener(this);

        // When PermissionUtil.checkHasMediaProject() is false, the help link replaces the checkbox
        // and the checkbox gets no listener.
        View shotHelp = parentView.findViewById(R.id.screenshot_help);
        mCanScreenShotBox = (CheckBox) parentView.findViewById(R.id.crop_screen_checkbox);
        if (!PermissionUtil.checkHasMediaProject()) {
            mCanScreenShotBox.setVisibility(View.GONE);
            shotHelp.setVisibility(View.VISIBLE);
            shotHelp.setOnClickListener(this);
        } else {
            shotHelp.setVisibility(View.GONE);
            mCanScreenShotBox.setVisibility(View.VISIBLE);
            //读取上次开启截图服务的状态,确保在有权限的情况下才开
            boolean canCropScreen = PermissionUtil.checkHasAlertWindowsPermission(getActivity()) && PreferenceUtil.newInstance(getActivity()).getBoolean("cropscreen_switch", false);
            //设置状态
            mCanScreenShotBox.setChecked(canCropScreen);
            // The CheckBox has already toggled itself when this runs, so checked is the new state.
            // A check is undone at once and passed to MainActivity, so the box shows on only after
            // setCanScreenShot(true); an uncheck passes false and leaves the box off.
            mCanScreenShotBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = mCanScreenShotBox.isChecked();
                    if (checked) {
                        mCanScreenShotBox.setChecked(false);
                    }
                    // Outside MainActivity a tap only leaves the box unchecked and changes nothing
                    // else.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setCropCheck(checked);
                    }
                }
            });
        }

        // The layout managers and mTranslationY are set here, before the loader starts, so the
        // catalog list begins off screen.
        initRecyclerView();
        startLoadData();
        return parentView;
    }


    /**
     * Before onCreateView has run the box is null, and the call is dropped rather than stored.
     */
    public void setCanScreenShot(boolean canScreenShot) {
        if (mCanScreenShotBox != null) {
            mCanScreenShotBox.setChecked(canScreenShot);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照完成
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE && mCameraUtil != null) {
            // Builds the ImageModel for the photo from the Uri that mCameraUtil kept when the
            // camera was opened.
            ImageModel lastTakedPic = mCameraUtil.getlastTakedPic(getActivity(), mCameraUtil.getUri());
            // The new photo goes in at index 0 of the AppImageUtil store (under all images and
            // under its parent path), and of the grid when it shows either of those, so it shows
            // first.
            AppImageUtil.addImage(0, AppImageUtil.ALL_IMAGE_KEY, lastTakedPic);
            AppImageUtil.addImage(0, lastTakedPic.getmParentPath(), lastTakedPic);
            String currentKey = mCataImageAdapter.getCurrentKey();
            if (AppImageUtil.ALL_IMAGE_KEY.equals(currentKey) || TextUtils.equals(currentKey, lastTakedPic.getmParentPath())) {
                mAllImageAdapter.addImage(0, lastTakedPic);
            }
            // Both adapters are notified because the store changed under both the all-images key
            // and the photo's parent path.
            mAllImageAdapter.notifyDataSetChanged();
            mCataImageAdapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        // SPAN_COUNT columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ShowImageAdapter.SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        mAllImageRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager layoutLinear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mCataImageRecyclerView.setLayoutManager(layoutLinear);
        //获取分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Height in pixels comes from the default display's metrics, not from this view's own
        // size.
        mTranslationY = displayMetrics.heightPixels - getResources().getDimensionPixelOffset(R.dimen.showimage_cata_margintop);
        // The list starts in its closed position, pushed down by the full distance; mOpen starts
        // false to match.
        mCataImageRecyclerView.setTranslationY(mTranslationY);
    }

    private void startLoadData() {
        showLoading(R.string.showimage_loading);
        // The AppImageUtil store is cleared each time before the loader is started or restarted.
        AppImageUtil.destory();
        // Loader id 1 is the only one used. initLoader runs on the first call; later calls restart
        // it, so a new load runs instead of handing back the earlier result.
        Loader<Object> loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().restartLoader(1, null, this);
        }
    }


    @Override
    public Loader<List<ImageModel>> onCreateLoader(int id, Bundle args) {
        // id and args are ignored, since this fragment only ever starts loader 1.
        return new LoadImageLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ImageModel>> loader, List<ImageModel> appImages) {
        dimissLoading();
        // A null result (no images) gives an empty grid that a camera photo can still join. The
        // all-images adapter gets the grid mode and the list; the catalog adapter gets the
        // category mode and null.
        mAllImageAdapter = new ShowImageAdapter(this, ShowImageAdapter.ALL_IMAGE_TYPE, appImages);
        mAllImageAdapter.setOnItemClickLister(this);
        mAllImageRecyclerView.setAdapter(mAllImageAdapter);
        mCataImageAdapter = new ShowImageAdapter(this, ShowImageAdapter.CATA_IMAGE_TYPE, null);
        mCataImageAdapter.setOnItemClickLister(this);
        mCataImageRecyclerView.setAdapter(mCataImageAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<ImageModel>> loader) {
        // Only hides the progress indicator; the adapters keep whatever data they hold.
        dimissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_gallery:
                // The header acts as a toggle, asking for the state opposite to the last finished
                // animation.
                startAnimation(!mOpen);
                break;
            case R.id.screenshot_help:
                AppStatUtil.onEvent(getActivity(), "screenshothelp");
                // The help page URL is the fixed base with ApiParamsUtil's normal parameters
                // added.
                String url = ApiParamsUtil.toUrl("http://203.0.113.19/screenshot/", ApiParamsUtil.getNormalParams());
                Intent helpintent = WebViewActivity.newIntent(getActivity(), url);
                startActivity(helpintent);
                break;
            case R.id.showimage_cata_recyclerview_parent:
                // A tap on the backdrop while the list is closed or still opening does nothing.
                if (mOpen) {
                    startAnimation(false);
                }
                break;
            case R.id.footer_camera:
                openCamera();
                AppStatUtil.onEvent(getActivity(), "opencamera");
                break;
            case R.id.footer_contact_me:
                contactMeDialog();
                AppStatUtil.onEvent(getActivity(), "contactus");
                break;
            case R.id.footer_game_center:
                Intent intent = new Intent();
                intent.setClass(getActivity(), GameActivity.class);
                startActivity(intent);
                break;
            case R.id.footer_share_us:
                ShareUtil.share(getActivity());
                AppStatUtil.onEvent(getActivity(), "shareus");
                break;
        }
    }

    /**
     * Shows a cancelable dialog whose only button copies the main_contact_qq string to the
     * clipboard and shows a confirmation tip.
     */
    private void contactMeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.main_contact_me);
        builder.setMessage(R.string.main_contact_me_msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.main_contact_me_copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // android.content.ClipboardManager and ClipData exist from API 11; older releases
                // fall back to the deprecated android.text.ClipboardManager, which takes plain
                // text.
                if (Build.VERSION.SDK_INT > 10) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", ShowImageFragment.this.getResources().getString(R.string.main_contact_qq));
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(ShowImageFragment.this.getResources().getString(R.string.main_contact_qq));
                }
                AppStatUtil.onEvent(getActivity(), "contactuscopy");
                TipUtil.show(getActivity(), R.string.main_contact_me_copy_has);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true when the back press was spent closing the catalog; false leaves the press to
     * the caller.
     */
    public boolean onBackPressed() {
        //拦截返回事件
        if (mOpen) {
            startAnimation(false);
            return true;
        }
        return false;
    }

    /**
     * The same CameraUtil is reused across taps, and cameraInit is called again on each one.
     */
    private void openCamera() {
        if (mCameraUtil == null) {
            mCameraUtil = new CameraUtil();
        }
        mCameraUtil.cameraInit(getActivity());
    }

    /**
     * mOpen takes isOpen only in onAnimationEnd, so a second tap during the animation repeats the
     * same target. The header passes !mOpen; the back key and the backdrop close only when mOpen
     * is true.
     */
    private void startAnimation(final boolean isOpen) {
        // Animates translationY to 0 to open or to mTranslationY to close, linearly, over 200 ms,
        // with no repeat.
        ObjectAnimator objectAnimator = null;
        if (isOpen) {
            objectAnimator = ObjectAnimator.ofFloat(mCataImageRecyclerView, "translationY", 0);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(mCataImageRecyclerView, "translationY", mTranslationY);
        }
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(0);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Worked values with mTranslationY = 1620: at 1620 alpha is 0, at 810 it is 0.5,
                // and at 0 it is 1.
                float curValueY = (float) animation.getAnimatedValue();
                // The backdrop and list fade in as the list rises and out as it falls.
                mCataParentView.setAlpha(1 - curValueY / mTranslationY);
            }
        });

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("showimage", "onAnimationStart");
                // While mOpen is false the parent is made visible at alpha 0 first, so an opening
                // list fades in instead of appearing at once.
                if (!mOpen) {
                    mCataParentView.setAlpha(0);
                    mCataParentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation still reaches onAnimationEnd, so mOpen takes the target
                // value even then.
                mOpen = isOpen;
                Log.e("showimage", "onAnimationEnd");
                // mOpen has already been set, so false means the list just closed. GONE makes the
                // parent view stop taking clicks.
                if (!mOpen) {
                    mCataParentView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Logs only; mOpen is not changed here.
                Log.e("showimage", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("showimage", "onAnimationRepeat");
            }
        });
        objectAnimator.start();
    }

    //目录点击
    @Override
    public void onCataClick(View view, String clickKey) {

        // Tapping the entry that is already selected changes nothing and leaves the list open.
        if (!TextUtils.equals(mCataImageAdapter.getCurrentKey(), clickKey)) {

            mCataImageAdapter.setCurrentKey(clickKey);
            mCataImageAdapter.notifyDataSetChanged();
            // ALL_IMAGE_KEY is the catalog entry for all images. The header shows a string
            // resource for it and the raw key for any other entry.
            if (TextUtils.equals(mCataImageAdapter.getCurrentKey(), AppImageUtil.ALL_IMAGE_KEY)) {
                mHeaderGallery.setText(R.string.showimage_all_images_str);
            } else {
                mHeaderGallery.setText(clickKey);
            }

            // The store returns the list for the tapped key; ALL_IMAGE_KEY maps to every image, as
            // in the camera path above.
            List<ImageModel> newShowImages = AppImageUtil.getImagesByParent(clickKey);
            mAllImageAdapter.replaceAllImage(newShowImages);
            mAllImageAdapter.notifyDataSetChanged();

            // The list closes only after a new entry has been chosen and the grid refilled.
            startAnimation(false);
        }
    }

    //图片点击
    @Override
    public void onItemClick(View contentView, int position, String path) {

        // Only the path is used to open the preview; position and contentView are not read.
        startActivity(PreviewPictureActivity.newIntent(getActivity(),
                path));
    }
}
