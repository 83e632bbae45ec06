/*
 * Main screen hosting ShowImageFragment and driving the screenshot floating window. Startup waits
 * for external storage permission; init then shows the fragment and, when the stored
 * "cropscreen_switch" is on and both overlay and media projection are available, asks again for
 * screen capture. Capture consent flows from requestCapturePermission through the overlay settings
 * screen and the system capture prompt to onActivityResult, which hands the result to
 * FloatWindowsService, starts it and updates the preference. Back presses go to the fragment
 * first, then need a second press within two seconds to exit.
 */
package com.zalrito.www.cropwidegt;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalrito.www.cropwidegt.screenshot.CaptureDialogFragment;
import com.zalrito.www.cropwidegt.screenshot.FloatWindowsService;
import com.zalrito.www.cropwidegt.util.PermissionUtil;
import com.zalrito.www.cropwidegt.util.PreferenceUtil;
import com.zalrito.www.cropwidegt.util.TipUtil;
import com.zalrito.www.cropwidegt.view.AdviseManager.AdviseUtil;
import com.zalrito.www.cropwidegt.view.images.ShowImageFragment;

public class MainActivity extends BaseActivity {

    /* 定义KeyCode变量，用于判断用户是否已经连续点击返回键两次 */
    private static final long BACK_EXIT_TIMEOUT = 2000;
    /**
     * Time in milliseconds of the last back press that showed the exit tip; starting at 0 means
     * the first press always shows the tip.
     */
    private long mLastBackPressedKey = 0;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult switch on, so they must
     * stay distinct from each other and from ShowImageFragment.CAMERA_REQUEST_CODE.
     */
    public static final int REQUEST_PERMISSION_ALERTWINDOW=24;
    public static final int REQUEST_PERMISSION_EXTERNALSTORAGE=20;
    public static final int REQUEST_MEDIA_PROJECTION = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_layout);
        // When storage permission is missing, init is deferred to onRequestPermissionsResult,
        // which calls it only if every result was granted.
        if(PermissionUtil.checkHasExternalPermission(MainActivity.this)){
            init();
        }else{
            PermissionUtil.requestExternalPermission(MainActivity.this,REQUEST_PERMISSION_EXTERNALSTORAGE);
        }
    }

    private ShowImageFragment mShowImageFragment;
    private void init() {
        mShowImageFragment = new ShowImageFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frg_content,mShowImageFragment).commit();
        if(PermissionUtil.checkHasAlertWindowsPermission(MainActivity.this)
                && PermissionUtil.checkHasMediaProject()){
            // Re-prompts for capture only when the switch was stored as on; the false default
            // keeps a fresh install from prompting.
            if(PreferenceUtil.newInstance(this).getBoolean("cropscreen_switch",false)){
                requestCapturePermission();
            }
        }
        AdviseUtil.openApp(this);
    }

    /**
     * Forwarded to the fragment; does nothing before init has created it.
     */
    public void setCheckBox(boolean check){
        if(mShowImageFragment != null){
            mShowImageFragment.setCanScreenShot(check);
        }
    }

    /**
     * Turning on goes through the permission flow, and the preference becomes true only once
     * capture consent arrives in onActivityResult; turning off clears the preference and stops the
     * floating window service.
     */
    public void setCropCheck(boolean check){
        if(check){
            requestCapturePermission();
        }else{
            PreferenceUtil.newInstance(this).putBoolean("cropscreen_switch",false);
            stopService(FloatWindowsService.newIntent(getApplicationContext(), null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MEDIA_PROJECTION:
                if (resultCode == RESULT_OK&&data!=null) {
                    // The consent Intent is handed over before the service starts, because the
                    // start Intent below carries no data.
                    FloatWindowsService.setResultData(data);
                    startService(new Intent(getApplicationContext(), FloatWindowsService.class));
                    PreferenceUtil.newInstance(this).putBoolean("cropscreen_switch",true);
                    if(mShowImageFragment != null){
                        mShowImageFragment.setCanScreenShot(true);
                    }
                }else{
                    // A refusal or a null result clears the switch and shows CaptureDialogFragment
                    // instead.
                    PreferenceUtil.newInstance(this).putBoolean("cropscreen_switch",false);
                    CaptureDialogFragment captureDialogFragment = new CaptureDialogFragment();
                    captureDialogFragment.show(getSupportFragmentManager().beginTransaction(),"s");
                }
                break;
            case REQUEST_PERMISSION_ALERTWINDOW:
                // Back from the overlay settings screen the result code is ignored and the
                // permission is checked again; if granted the flow continues to the capture
                // prompt, otherwise it stops silently.
                if(PermissionUtil.checkHasAlertWindowsPermission(MainActivity.this)){
                    requestCapturePermission();
                }
                break;
            case ShowImageFragment.CAMERA_REQUEST_CODE:
                // Camera results are routed to the fragment by hand, since they arrive at this
                // activity.
                if(mShowImageFragment != null){
                    mShowImageFragment.onActivityResult(requestCode,resultCode,data);
                }
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestCapturePermission(){
        // Does nothing when checkHasMediaProject is false; without overlay permission it opens
        // settings first, and the capture prompt is then requested from onActivityResult.
        if(PermissionUtil.checkHasMediaProject()) {
            if(!PermissionUtil.checkHasAlertWindowsPermission(MainActivity.this)){
                PermissionUtil.openAlertWindowSetting(this,REQUEST_PERMISSION_ALERTWINDOW);
            }else{
                MediaProjectionManager mediaProjectionManager =
                        (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                        REQUEST_MEDIA_PROJECTION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_PERMISSION_EXTERNALSTORAGE:
                if(PermissionUtil.checkAllPermission(grantResults)){
                    init();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first chance to consume back; only when it returns false, or does not
        // exist yet, does the double press logic run. Example: presses at 0 and 1500 ms exit,
        // while presses at 0 and 2500 ms show the tip twice.
        if(mShowImageFragment == null || !mShowImageFragment.onBackPressed()){
            if(System.currentTimeMillis() - mLastBackPressedKey >  BACK_EXIT_TIMEOUT){
                mLastBackPressedKey = System.currentTimeMillis();
                TipUtil.show(getApplicationContext(),R.string.app_exit_tip);
            }else{
                super.onBackPressed();
            }
        }
    }
}
