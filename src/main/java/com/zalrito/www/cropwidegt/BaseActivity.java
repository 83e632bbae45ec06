/*
 * Base activity that reports resume and pause to AppStatUtil and owns one lazily created
 * LoadingProgress, so subclasses and their fragments can show and hide a loading indicator through
 * showLoading and dimissLoading. The indicator is built on the first showLoading call and reused
 * after that.
 */
package com.zalrito.www.cropwidegt;

import android.support.v4.app.FragmentActivity;

import com.zalrito.www.cropwidegt.util.AppStatUtil;
import com.zalrito.www.cropwidegt.view.progress.LoadingProgress;

public class BaseActivity extends FragmentActivity {
    private LoadingProgress mLoadingProgress;

    @Override
    protected void onResume() {
        super.onResume();
        AppStatUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatUtil.onPause(this);
    }

    public void showLoading(String msg) {
        if (mLoadingProgress == null) {
            mLoadingProgress = new LoadingProgress(this);
        }
        mLoadingProgress.showLoading(msg);
    }

    public void showLoading(int msg) {
        if (mLoadingProgress == null) {
            mLoadingProgress = new LoadingProgress(this);
        }
        mLoadingProgress.showLoading(msg);
    }

    /**
     * Does nothing if showLoading was never called, because mLoadingProgress is still null then.
     */
    public void dimissLoading() {
        if (mLoadingProgress != null) {
            mLoadingProgress.dimissLoading();
        }
    }
}
