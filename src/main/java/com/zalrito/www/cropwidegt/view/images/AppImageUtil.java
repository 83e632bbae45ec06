/*
 * Keeps a process-wide static index of images grouped by parent key. The map holds one list per
 * key, and mAllKeys records each key in first-insertion order so categories can be addressed by
 * index. Images are added one at a time and read back by key or index. Both structures persist
 * until destory clears them.
 */
package com.zalrito.www.cropwidegt.view.images;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zalrito.www.cropwidegt.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速查找 的工具类
 */
public class AppImageUtil {
    /**
     * Key of the combined list. A lookup with an empty parent also resolves to this key.
     */
    public static final String ALL_IMAGE_KEY = "allimagekey";

    private static final ArrayMap<String, List<ImageModel>> mAllCateImages;
    /**
     * Holds one entry per distinct parent, in the order each parent was first added. It supplies
     * stable category indices and stays in step with the map's keys.
     */
    private static final List<String> mAllKeys;

    static {
        mAllCateImages = new ArrayMap<>();
        mAllKeys = new ArrayList<>();
    }

    public static void addImage(String parent, ImageModel imageModel) {
        addImage(-1, parent, imageModel);
    }

    /**
     * Null models and empty parents are ignored. A negative position, or one at or past the size
     * appends. Example: with size 5, position 0 inserts first, position 2 inserts at index 2 and
     * position 5 appends.
     */
    public static void addImage(int position, String parent, ImageModel imageModel) {
        if (imageModel == null || TextUtils.isEmpty(parent)) {
            return;
        }
        if (!mAllKeys.contains(parent)) {
            mAllKeys.add(parent);
        }
        // The first image for a parent creates that parent's list, and position is ignored because
        // the list is empty.
        List<ImageModel> imageModels = getImagesByParent(parent);
        if (imageModels == null) {
            imageModels = new ArrayList<>();
            imageModels.add(imageModel);
            mAllCateImages.put(parent, imageModels);
        } else {
            if (position < 0 || imageModels.size() <= position) {
                imageModels.add(imageModel);
            } else {
                imageModels.add(position, imageModel);
            }
        }
    }

    public static List<ImageModel> getImagesByParent(String parent) {
        // Returns the stored list itself, so changes a caller makes to it change the index.
        // Returns null if nothing was ever filed under the key.
        return TextUtils.isEmpty(parent) ? mAllCateImages.get(ALL_IMAGE_KEY) : mAllCateImages.get(parent);
    }

    public static List<ImageModel> getAllImage() {
        return getImagesByParent(ALL_IMAGE_KEY);
    }

    public static int getCategoryCount() {
        return mAllKeys.size();
    }

    public static String keyAtIndex(int index) {
        // Throws IndexOutOfBoundsException unless the index is in the range 0 to
        // getCategoryCount() minus 1.
        return mAllKeys.get(index);
    }

    public static void destory() {
        mAllCateImages.clear();
        mAllKeys.clear();
    }
}
