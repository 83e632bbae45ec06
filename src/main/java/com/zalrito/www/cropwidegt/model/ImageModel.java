package com.zalrito.www.cropwidegt.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：MediaStore 的 id、文件路径、文件名和所在文件夹名
 */
public class ImageModel extends BaseModel {
    private long mId;
    private String mPath;
    private String mName;
    private String mParentPath;

    public ImageModel(long id, String path, String name, String parentName) {
        mId = id;
        mPath = path;
        mName = name;
        mParentPath = parentName;
    }

    protected ImageModel(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString());
    }

    public String getmPath() {
        return mPath;
    }

    public String getmParentPath() {
        return mParentPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeString(mParentPath);
    }

    public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
