/*
 * RecyclerView adapter with one of two modes, fixed at construction. ALL_IMAGE_TYPE shows square
 * thumbnails taken from the adapter's own copy of an image list. CATA_IMAGE_TYPE shows one row per
 * category, read live from AppImageUtil's static index, with the category's first image as the
 * cover and its list size as the count. Cell width is computed once, from the screen width. Taps
 * pass through InnerClickListener to the OnItemClickListener: as an image path in the first mode,
 * or a category key in the second. The adapter never calls notify methods itself after addImage,
 * replaceAllImage or setCurrentKey.
 */
package com.zalrito.www.cropwidegt.view.images;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter展示图片选择
 */
public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ImageHolder> {

    public static final int ALL_IMAGE_TYPE = 1;
    public static final int CATA_IMAGE_TYPE = 2;
    /**
     * Screen width is divided by this value to get the cell size; for example, a 1080 px wide
     * screen gives 360 px cells.
     */
    public static final int SPAN_COUNT = 3;

    private Fragment mFragment;
    private int mType;
    /**
     * Holds a copy of the list from the constructor or replaceAllImage. Only ALL_IMAGE_TYPE reads
     * it.
     */
    private List<ImageModel> mAllImages;
    private OnItemClickListener mOnItemClickLister;
    private int mWidth = 0;
    /**
     * Holds the category whose row shows the selected flag. It starts on the combined list.
     */
    private String mCurrentKey = AppImageUtil.ALL_IMAGE_KEY;

    public ShowImageAdapter(Fragment fragment, int type, List<ImageModel> imageModelList) {
        mFragment = fragment;
        mType = type;
        // Copying keeps the adapter's rows separate from the caller's list, which may be the live
        // list returned by AppImageUtil.
        mAllImages = new ArrayList<>();
        if (imageModelList != null) {
            mAllImages.addAll(imageModelList);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The fragment must be attached to an activity at this point, because the display metrics
        // come from that activity.
        WindowManager windowManager = (WindowManager) mFragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mWidth = displayMetrics.widthPixels / SPAN_COUNT;
    }

    public void setOnItemClickLister(OnItemClickListener onItemClickLister) {
        this.mOnItemClickLister = onItemClickLister;
    }

    public String getCurrentKey() {
        return mCurrentKey;
    }

    public void setCurrentKey(String currentKey) {
        this.mCurrentKey = currentKey;
    }


    /**
     * A position at or past the current size appends the image. A negative position goes to
     * List.add(int, E), which rejects it.
     */
    public void addImage(int position, ImageModel imageModel) {
        if (mAllImages == null) {
            mAllImages = new ArrayList<>();
        }
        if (imageModel != null) {
            if (position < mAllImages.size()) {
                mAllImages.add(position, imageModel);
            } else {
                mAllImages.add(imageModel);
            }
        }
    }

    public void replaceAllImage(List<ImageModel> imageModelList) {
        if (mAllImages == null) {
            mAllImages = new ArrayList<>();
        } else {
            mAllImages.clear();
        }
        if (imageModelList != null) {
            mAllImages.addAll(imageModelList);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mType == ALL_IMAGE_TYPE) {
            return new ImageHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.showimage_item_layout, null, false));
        } else {
            return new ImageHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.showimage_cata_item_layout, null, false));
        }
    }

    /**
     * In image mode, an out-of-range position returns null. In category mode, the result is the
     * category's first image, and a bad position makes keyAtIndex throw instead of returning null.
     */
    public ImageModel getItem(int position) {
        List<ImageModel> imageModels;
        switch (mType) {
            case ALL_IMAGE_TYPE:
                if (mAllImages != null && mAllImages.size() > position && position > -1) {
                    return mAllImages.get(position);
                }
                break;
            case CATA_IMAGE_TYPE:
                String key = AppImageUtil.keyAtIndex(position);
                imageModels = AppImageUtil.getImagesByParent(key);
                if (imageModels != null && !imageModels.isEmpty()) {
                    return imageModels.get(0);
                }
                break;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        switch (mType) {
            case ALL_IMAGE_TYPE:
                ImageModel imageModel = getItem(position);

                // Glide decodes the image to a bitmap that is scaled and center-cropped to a
                // mWidth square. DiskCacheStrategy.ALL caches both the source and the resized
                // result on disk.
                if (imageModel != null) {
                    Glide
                            .with(mFragment)
                            .load(imageModel.getmPath())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(mWidth, mWidth).centerCrop()
                            .into(holder.icon);
                } else {
                    // Clearing the drawable keeps a recycled holder from showing the previous
                    // row's image.
                    holder.icon.setImageDrawable(null);
                }
                break;

            case CATA_IMAGE_TYPE:
                String key = AppImageUtil.keyAtIndex(position);
                List<ImageModel> imageModels = AppImageUtil.getImagesByParent(key);
                if (imageModels != null && !imageModels.isEmpty()) {
                    ImageModel cover = imageModels.get(0);

                    // The combined list takes its title from a string resource. Every other
                    // category is titled with its cover's parent folder name.
                    if (AppImageUtil.ALL_IMAGE_KEY.equals(key)) {
                        holder.title.setText(R.string.showimage_all_images_str);
                    } else {
                        holder.title.setText(cover.getmParentPath());
                    }
                    holder.count.setText(String.valueOf(imageModels.size()));

                    Glide.with(mFragment).load(cover.getmPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);

                    // TextUtils.equals also accepts a null current key without throwing.
                    if (TextUtils.equals(key, mCurrentKey)) {
                        holder.selected.setVisibility(View.VISIBLE);
                    } else {
                        holder.selected.setVisibility(View.GONE);
                    }
                } else {
                    // Every view is reset so that a recycled holder shows nothing stale for an
                    // empty category.
                    holder.icon.setImageDrawable(null);
                    holder.title.setText(null);
                    holder.count.setText(null);
                    holder.selected.setVisibility(View.GONE);
                }
                break;
        }
        // The listener reads the holder's adapter position when the row is tapped.
        holder.itemView.setOnClickListener(new InnerClickListener(holder));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mType == ALL_IMAGE_TYPE) {
            if (mAllImages != null) {
                count = mAllImages.size();
            }
        } else if (mType == CATA_IMAGE_TYPE) {
            // Counts category keys, not images, and reads the static index on each call.
            count = AppImageUtil.getCategoryCount();
        }
        return count;
    }

    /**
     * Views are looked up according to the adapter's mode. In image mode, title, count and
     * selected stay null, so only category mode may touch them.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public ImageView icon;
        public View selected;

        public ImageHolder(View itemView) {
            super(itemView);
            switch (mType) {
                case ALL_IMAGE_TYPE:
                    // Makes each thumbnail cell a mWidth by mWidth square, one third of the screen
                    // width.
                    itemView.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mWidth));
                    icon = (ImageView) itemView.findViewById(R.id.showimage_image);
                    break;
                case CATA_IMAGE_TYPE:
                    icon = (ImageView) itemView.findViewById(R.id.showimage_cata_image);
                    title = (TextView) itemView.findViewById(R.id.showimage_cata_title);
                    count = (TextView) itemView.findViewById(R.id.showimage_cata_count);
                    selected = itemView.findViewById(R.id.showimage_cata_flag);
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, String path);

        public void onCataClick(View view, String key);
    }

    /**
     * The listener holds the holder rather than a bound position, so the position it reads at tap
     * time reflects later inserts and moves.
     */
    private class InnerClickListener implements View.OnClickListener {
        private ImageHolder mHolder;

        public InnerClickListener(ImageHolder holder) {
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = mHolder.getAdapterPosition();
            // A row whose data changed since it was last laid out has no position yet.
            if (mOnItemClickLister != null && position != RecyclerView.NO_POSITION) {
                if (mType == ALL_IMAGE_TYPE) {
                    // Passes the path of the image the row shows now.
                    mOnItemClickLister.onItemClick(v, position, getItem(position).getmPath());
                } else {
                    mOnItemClickLister.onCataClick(v, AppImageUtil.keyAtIndex(position));
                }
            }
        }
    }

}
