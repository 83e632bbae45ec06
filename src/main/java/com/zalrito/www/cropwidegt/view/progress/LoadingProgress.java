/*
 * Wraps one non-cancelable ProgressDialog, created in the constructor and reused on every call.
 * Callers show it with a string, a string resource or no message, and only dimissLoading closes
 * it.
 */
package com.zalrito.www.cropwidegt.view.progress;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProgress {
    private Context mContext;
    private ProgressDialog mProgressDialog;

    public LoadingProgress(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext, 0);
        // With cancelable off, neither the back key nor a touch outside the dialog closes it.
        mProgressDialog.setCancelable(false);
    }

    public void showLoading(String msg) {
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(int msg) {
        showLoading(mContext.getString(msg));
    }

    public void dimissLoading() {
        mProgressDialog.dismiss();
    }
}
