package com.zalrito.www.cropwidegt.util;

import android.graphics.Paint;

/**
 * 画笔工具
 */
public class PaintUtil {

    /**
     * Text height of the paint: from the ascent to the descent of its font.
     */
    public static float getPaintHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }
}
