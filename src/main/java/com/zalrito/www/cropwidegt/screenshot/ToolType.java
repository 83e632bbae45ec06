/*
 * Defines the nine toolbar buttons, each with a numeric key and a flag that tells whether the
 * button stays selected for drawing on the image. Static helpers turn a type into its icon bitmap,
 * tinted with the selected colour or left plain. They also map a size index to a pixel dimension
 * from resources. getIconBitmap keeps a static cache keyed by colour and drawable, so repeated
 * requests reuse the same bitmap.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.util.ImageUtil;
import com.zalrito.www.cropwidegt.util.MD5Utils;

/**
 * 工具条按钮类型
 */
public enum ToolType {


    /**
     * Declaration order differs from key order, so ordinal() and getKey() disagree; for example,
     * lable_rect has ordinal 5 but key 2.
     */
    crop(1, true), lable_arrow(4, true), text(6, true),
    back(7, false), share(9, false), lable_rect(2, true),
    lable_oval(3, true), mosaic(5, true), save(8, false);


    private int mKey;

    /**
     * 是否可以被选中 选中后直接在图片上进行涂鸦 标签等操作
     */
    private boolean mCanSelectState = false;

    ToolType(int key, boolean canselect) {
        mKey = key;
        mCanSelectState = canselect;
    }

    public int getKey() {
        return mKey;
    }

    public boolean isCanSelectState() {
        return mCanSelectState;
    }

    /**
     * 获取工具条图标
     */
    public static Bitmap getResByType(Context context, ToolType type, boolean selected) {
        Bitmap iconbitmap = null;
        // Every constant has a case below, so this logo default stands only if a constant is added
        // without one.
        int resid = R.mipmap.logo;
        switch (type) {
            case crop:
                resid = R.mipmap.ic_imagetool_crop;
                break;
            case lable_rect:
                resid = R.mipmap.ic_imagetool_rect;
                break;
            case lable_oval:
                resid = R.mipmap.ic_imagetool_circle;
                break;
            case lable_arrow:
                resid = R.mipmap.ic_imagetool_arrow;
                break;
            case mosaic:
                resid = R.mipmap.ic_imagetool_mosaic;
                break;
            case text:
                resid = R.mipmap.ic_imagetool_text;
                break;
            case back:
                resid = R.mipmap.ic_imagetool_back;
                break;
            case save:
                resid = R.mipmap.ic_imagetool_save;
                break;
            case share:
                resid = R.mipmap.ic_imagetool_share;
                break;

        }
        if (selected) {
            iconbitmap = getIconBitmap(context, R.color.image_tool_item_selected_color, resid);
        } else {
            // -1 tells getIconBitmap to skip tinting and return the drawable converted as is.
            iconbitmap = getIconBitmap(context, -1, resid);
        }

        return iconbitmap;
    }

    /**
     * Both arrays hold dimension resource ids, not pixels; the getters return the arrays
     * themselves, and the index helpers below resolve them.
     */
    private static final int[] lableSizes = new int[]{R.dimen.imagetool_size_1, R.dimen.imagetool_size_2, R.dimen.imagetool_size_3};

    private static final int[] lableTextSizes = new int[]{R.dimen.imagetool_textsize_1, R.dimen.imagetool_textsize_2, R.dimen.imagetool_textsize_3};

    public static int[] getLableSizes() {
        return lableSizes;
    }

    public static int[] getLableTextSizes() {
        return lableTextSizes;
    }

    public static int getTextSizeByIndex(Context context, int index) {
        int resid = R.dimen.imagetool_textsize_1;
        // An index outside 0..2, such as -1 or 3, falls back to the first entry;
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        if (index >= 0 && index < lableTextSizes.length) {
            resid = lableTextSizes[index];
        }
        return context.getResources().getDimensionPixelOffset(resid);
    }

    public static int getSizeByIndex(Context context, int index) {
        int resid = R.dimen.imagetool_size_1;
        if (index >= 0 && index < lableSizes.length) {
            resid = lableSizes[index];
        }
        return context.getResources().getDimensionPixelOffset(resid);
    }


    private static final ArrayMap<String, Bitmap> mCacheBitmap = new ArrayMap<>();

    private static String getKey(int color, int drawableid) {
        StringBuffer stringBuffer = new StringBuffer();
        // For colour -1 and drawable id 7 the string is "-1cachekey7", so the tinted and plain
        // versions of one icon get different keys.
        stringBuffer.append(color).append("cachekey").append(drawableid);
        return MD5Utils.encodeBy16BitMD5(stringBuffer.toString());
    }

    public static Bitmap getIconBitmap(Context context, int color, int drawableid) {
        Bitmap iconbitmap = null;
        String key = getKey(color, drawableid);
        if (mCacheBitmap != null) {
            iconbitmap = mCacheBitmap.get(key);
        }
        if (iconbitmap == null) {
            Drawable drawable = context.getResources().getDrawable(drawableid);
            if (color != -1) {
                int colorValue = context.getResources().getColor(color);
                // Only the red, green and blue channels of the resolved colour reach
                // ImageUtil.translateBitmap; the colour's alpha is not passed.
                iconbitmap = ImageUtil.translateBitmap(ImageUtil.drawableToBitmap(drawable), Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
            } else {
                iconbitmap = ImageUtil.drawableToBitmap(drawable);
            }
            // Entries are only ever added, so each distinct colour and drawable pair keeps its
            // bitmap for as long as the enum class stays loaded.
            mCacheBitmap.put(key, iconbitmap);

        }
        return iconbitmap;
    }

}
