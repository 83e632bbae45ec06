package com.zalrito.www.cropwidegt.view.images;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalrito.www.cropwidegt.model.ImageModel;

import java.io.File;

/**
 * 调用相机拍照，照片存入一个新文件
 */
public class CameraUtil {
    private Uri mUri;

    /**
     * Asks the camera app for a photo into a new file; the result comes to the activity with
     * ShowImageFragment.CAMERA_REQUEST_CODE.
     */
    public void cameraInit(Activity activity) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        mUri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        activity.startActivityForResult(intent, ShowImageFragment.CAMERA_REQUEST_CODE);
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * The photo written to uri, also handed to the media scanner so that later loads find it.
     */
    public ImageModel getlastTakedPic(Activity activity, Uri uri) {
        File file = new File(uri.getPath());
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return new ImageModel(file.lastModified(), file.getAbsolutePath(), file.getName(),
                file.getParentFile().getName());
    }
}
