package com.zalrito.www.cropwidegt.view.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 图片上输入文字的编辑框：用返回键离开时把文字交给监听者
 */
public class ImageEditTextView extends EditText {
    private OnEditTextSetListener mOnEditTextSetListener;

    public ImageEditTextView(Context context) {
        super(context);
    }

    public ImageEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEditTextSetListener(OnEditTextSetListener onEditTextSetListener) {
        mOnEditTextSetListener = onEditTextSetListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && isShown() && mOnEditTextSetListener != null) {
            mOnEditTextSetListener.onEditTextSet(getText().toString());
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnEditTextSetListener {
        void onEditTextSet(String text);
    }
}
