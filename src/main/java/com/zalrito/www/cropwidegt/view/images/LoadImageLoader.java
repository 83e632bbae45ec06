package com.zalrito.www.cropwidegt.view.images;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.zalrito.www.cropwidegt.model.ImageModel;

import java.io.File;
import java.util.List;

/**
 * loader 加载图片
 */
public class LoadImageLoader extends AsyncTaskLoader<List<ImageModel>> {
    /**
     * Last delivered result. onStartLoading reuses it instead of querying again.
     */
    private List<ImageModel> mResultLists;
    private Context mContext;

    public LoadImageLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<ImageModel> loadInBackground() {
        Log.e("branch", "loadInBackground");
        loadAllImage();
        // Returns the list held in AppImageUtil's static index itself, not a copy of it.
        mResultLists = AppImageUtil.getAllImage();
        return mResultLists;
    }

    /**
     * load all image from SDCARD
     * 加载 sd卡 中所有的图片
     */
    private void loadAllImage() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

        // Four MIME alternatives joined with "or"; each ? is bound in order to mimeTypeArgs.
        String selection = MediaStore.Images.Media.MIME_TYPE + " =? or " +
                MediaStore.Images.Media.MIME_TYPE + " =? or " +
                MediaStore.Images.Media.MIME_TYPE + " =? or " +
                MediaStore.Images.Media.MIME_TYPE + " =?";
        String[] mimeTypeArgs = {"image/jpg", "image/jpeg", "image/png", "image/webp"};

        // Sorted newest first. addImage appends, so the all-images list and every folder list keep
        // this order.
        Cursor allImageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, mimeTypeArgs, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (allImageCursor != null) {
            while (allImageCursor.moveToNext()) {
                // Column indexes 0, 1 and 2 follow the projection order: _ID, DATA, DISPLAY_NAME.
                long id = allImageCursor.getLong(0);
                String path = allImageCursor.getString(1);
                // A row without a file path has no folder to be filed under.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                File file = new File(path);
                // The category is only the directory's own name, so folders with the same name
                // under different paths share one category.
                String parentName = file.getParentFile().getName();
                String name = allImageCursor.getString(2);
                ImageModel imageModel = new ImageModel(id, path, name, parentName);
                // The same model object goes into both the all-images list and its folder's list.
                AppImageUtil.addImage(AppImageUtil.ALL_IMAGE_KEY, imageModel);
                AppImageUtil.addImage(parentName, imageModel);
            }
            allImageCursor.close();
        }
    }

    /**
     * Sends the result of the load to the registered listener.
     *
     * @param data The result of the load to be delivered.
     */
    @Override
    public void deliverResult(List<ImageModel> data) {
        super.deliverResult(data);

        if (isReset()) {
            // The loader has been reset: release the delivered data.
            if (data != null) {
                onReleaseData(data);
            }
        }
        List<ImageModel> oldData = mResultLists;
        mResultLists = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // Release the resources associated with the data this result replaces.
        if (oldData != null && oldData != data) {
            onReleaseData(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A cached result is handed back at once. A new background query runs only if content
        // changed or nothing is cached yet.
        if (mResultLists != null) {
            deliverResult(mResultLists);
        }

        if (takeContentChanged() || mResultLists == null) {
           /*If changed or no results available let the framework start
           * Loading and perform a background query
           * */
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'data'
        if (mResultLists != null) {
            onReleaseData(mResultLists);
            // Cleared so that the next start finds no cache and forces a fresh load.
            mResultLists = null;
        }
    }

    /**
     * Hook for releasing result resources; it does nothing here.
     */
    protected void onReleaseData(List<ImageModel> data) {

    }

}
