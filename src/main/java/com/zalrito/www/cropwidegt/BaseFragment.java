/*
 * Base fragment that reports page start and end to AppStatUtil under its class's simple name, and
 * forwards loading calls to its host activity when that host is a BaseActivity.
 */
package com.zalrito.www.cropwidegt;

import android.support.v4.app.Fragment;

import com.zalrito.www.cropwidegt.util.AppStatUtil;

public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        AppStatUtil.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppStatUtil.onPageEnd(getClass().getSimpleName());
    }

    public void showLoading(String msg) {
        // When the fragment is detached, getActivity() returns null, which fails the instanceof
        // check, and other host types fail it too, so the call is skipped without error.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    public void showLoading(int msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    public void dimissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dimissLoading();
        }
    }
}
