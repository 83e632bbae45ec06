/*
 * Bottom toolbar view that builds a row of size choices, two rows of color swatches and a
 * horizontally scrolling list of tools, and reports each tap to an OnImageToolClickListener. Every
 * choice goes through InnerClickListener, which carries a set type (size, color or tool) and an
 * index. Size and color taps store the new index, mark the matching child as selected and hide the
 * size/color panel. Tool taps show that panel for any tool other than crop, save and share, and
 * can change the highlighted tool. The highlighted tool lives in mSelectType and is read by
 * ToolAdapter when it binds icons, so a change needs notifyDataSetChanged. The left and right
 * arrows scroll the tool list one item past the visible range.
 */
package com.zalrito.www.cropwidegt.screenshot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrito.www.cropwidegt.R;

public class ImageToolView extends RelativeLayout implements View.OnClickListener {

    /**
     * Set types passed as the first argument of onImageToolClick; they tell the listener whether
     * index refers to a size, a color or a tool.
     */
    public static final int SET_TYPE_SIZE=1;
    public static final int SET_TYPE_COLOR=2;
    public static final int SET_TYPE_TOOL=3;

    private LinearLayout mSizeLayout;
    private LinearLayout mColorLayout_1;
    private LinearLayout mColorLayout_2;
    private RecyclerView mToolsRecyclerView;
    private View mSizeColorView;
    //选中颜色index
    private int mSelectColorIndex = -1;

    /**
     * A value of -1 means nothing is selected yet, so the first selectSize(0) call is not skipped
     * by the change check in selectSize.
     */
    private int mSelectSizeIndex = -1;
    private int mSelectTextSizeIndex = -1;

    /**
     * Color values from the lable_colors array; color indices, both stored and tapped, point into
     * this array.
     */
    private int[] mSelectColor;

    private LinearLayoutManager mLinearLayoutManager;
    private ToolAdapter mToolAdapter;
    private View mArrowLeft;
    private View mArrowRight;
    /**
     * Tool currently highlighted in the list; it stays null until a tool that can hold a selected
     * state is tapped or setSelectType is called.
     */
    private ToolType mSelectType;

    private OnImageToolClickListener mOnImageToolClickListener;

    public ImageToolView(Context context) {
        super(context);
        init();
    }

    public ImageToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout is inflated into this view itself before the lookups below. Each init helper
        // builds its children first and then preselects index 0.
        inflate(getContext(), R.layout.imagetool_layout, this);
        mSizeLayout = (LinearLayout) findViewById(R.id.imagetool_size);
        mColorLayout_1 = (LinearLayout) findViewById(R.id.imagetool_color_1);
        mColorLayout_2 = (LinearLayout) findViewById(R.id.imagetool_color_2);
        mToolsRecyclerView = (RecyclerView) findViewById(R.id.imagetool_item_recyclerview);
        mSizeColorView = findViewById(R.id.imagetool_ll);
        mArrowLeft = findViewById(R.id.arrow_left);
        mArrowRight =findViewById(R.id.arrow_right);
        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
        initSizeSelect();
        initColorSelect();
        initTools();
    }

    public ToolType getSelectType() {
        return mSelectType;
    }

    public void setSelectType(ToolType selectType) {
        this.mSelectType = selectType;
    }

    public int getSelectColorIndex() {
        return mSelectColorIndex;
    }

    /**
     * Goes through selectedColor so the swatch highlight follows the index; setting the current
     * index again does nothing.
     */
    public void setSelectColorIndex(int selectColorIndex) {
        selectedColor(selectColorIndex);
    }

    public int getSelectSizeIndex() {
        return mSelectSizeIndex;
    }

    public void setSelectSizeIndex(int selectSizeIndex) {
        selectSize(selectSizeIndex);
    }

    public int getSelectTextSizeIndex() {
        return mSelectTextSizeIndex;
    }

    /**
     * Unlike the size and color setters, this only stores the index and updates no view.
     */
    public void setSelectTextSizeIndex(int selectTextSizeIndex) {
        this.mSelectTextSizeIndex = selectTextSizeIndex;
    }

    public ImageToolView.OnImageToolClickListener getOnImageToolClickListener() {
        return mOnImageToolClickListener;
    }

    public void setOnImageToolClickListener(ImageToolView.OnImageToolClickListener onImageToolClickListener) {
        this.mOnImageToolClickListener = onImageToolClickListener;
    }

    /**
     * Adds one SelectSizeView for each entry of ToolType.getLableSizes(). Each entry is a
     * dimension resource id, and its view becomes a square of that many pixels with uniform
     * padding.
     */
    private void initSizeSelect(){
        int[] sizes = ToolType.getLableSizes();
        int padding =getResources().getDimensionPixelOffset(R.dimen.imagetool_item_padding);
        //动态设置控制点的view和大小
        for (int i = 0; i < sizes.length; i++) {
            int size=getResources().getDimensionPixelSize(sizes[i]);
            SelectSizeView selectSizeView=new SelectSizeView(getContext());
            // The listener captures the loop index i, which is the value later passed as index to
            // onImageToolClick.
            selectSizeView.setOnClickListener(new ImageToolView.InnerClickListener(SET_TYPE_SIZE,i));
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            params.gravity= Gravity.CENTER;
            selectSizeView.setPadding(padding,padding,padding,padding);

            mSizeLayout.addView(selectSizeView,params);
        }

            // Preselects the first size. Because mSelectSizeIndex starts at -1, this marks child 0
            // whenever any size exists.
            selectSize(0);

    }

    /**
     * Marks only the child at index as selected and clears the rest. An index outside the child
     * range clears every child but is still stored.
     */
    private void selectSize(int index){

        if (mSelectSizeIndex!=index){
            for (int i = 0; i < mSizeLayout.getChildCount(); i++) {
                View childView = mSizeLayout.getChildAt(i);
                 if (index==i&&childView!=null){
                     childView.setSelected(true);
                 }else{
                    if (childView!=null){
                        childView.setSelected(false);
                    }
                 }
            }
            mSelectSizeIndex=index;
        }
    }

    private void initColorSelect(){
        mSelectColor = getResources().getIntArray(R.array.lable_colors);
        //分两行显示
        int lineCount=mSelectColor.length/2;
        // lineCount is half the number of colors, rounded down, so with an odd count the second
        // row gets the extra swatch. For example, 9 colors give 4 in row one (indices 0 to 3) and
        // 5 in row two.
        int size=getResources().getDimensionPixelOffset(R.dimen.color_select_size);
        for (int i = 0; i < mSelectColor.length; i++) {
            SelectColorView colorView=new SelectColorView(getContext());
            colorView.setColor(mSelectColor[i]);
            colorView.setOnClickListener(new InnerClickListener(SET_TYPE_COLOR,i));
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size,size);
            params.gravity= Gravity.CENTER_VERTICAL;

            if (i<lineCount){
                mColorLayout_1.addView(colorView,params);
            }else{
                mColorLayout_2.addView(colorView,params);
            }

        }
        selectedColor(0);
    }

    /**
     * The global index spans both rows: row one uses it as it is, and row two gets it reduced by
     * row one's child count. With 4 swatches in row one, index 6 selects nothing there and child 2
     * of row two. Index 1 becomes -3 for row two, which clears that row.
     */
    private void selectedColor(int index){
        if (index!=mSelectColorIndex){
            mSelectColorIndex=index;
            int count = colorClick(mColorLayout_1, index);
            colorClick(mColorLayout_2, index - count);
        }
    }

    /**
     * Returns the row's child count so the caller can offset the index for the next row; a null
     * row counts as 0.
     */
    private int colorClick(LinearLayout linearLayout,int index){

        if (linearLayout!=null){
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = linearLayout.getChildAt(i);
                if (index==i){
                    view.setSelected(true);
                }else{
                    view.setSelected(false);
                }
            }
            return childCount;
        }

        return 0;
    }

    /**
     * Falls back to image_tool_color_1 for any index outside the array, such as -1 or a stored
     * index beyond the current list.
     */
    public int getSelectColorByIndex(int index){
        int color=getResources().getColor(R.color.image_tool_color_1);
        if (index>=0&&index<mSelectColor.length){
            color=mSelectColor[index];
        }
        return color;
    }


    /**
     * The arrow visibility is updated only when the scroll state changes, so until the first
     * scroll the arrows keep their layout visibility.
     */
    private void initTools(){
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mToolsRecyclerView.setLayoutManager(mLinearLayoutManager);
        mToolsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int itemCount = mLinearLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();

                // The right arrow shows while the first visible item is in the first half of the
                // list; with 10 tools it shows for first positions 0 to 4.
                int middlePosition = itemCount / 2;
                if (firstVisibleItemPosition < middlePosition) {
                    mArrowRight.setVisibility(VISIBLE);
                } else {
                    mArrowRight.setVisibility(GONE);
                }
                // This compares the last visible adapter position with the number of child views
                // currently attached. The left arrow shows once that position reaches the child
                // count, for example last position 7 with 6 children attached.
                if (lastVisibleItemPosition >= mToolsRecyclerView.getChildCount()) {
                    mArrowLeft.setVisibility(VISIBLE);
                } else {
                    mArrowLeft.setVisibility(GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mToolAdapter=new ToolAdapter();
        mToolsRecyclerView.setAdapter(mToolAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.arrow_left:
                if (mToolsRecyclerView!=null){
                    // Scrolls to the item before the first visible one. Nothing happens when
                    // position 0 is already first, or when there are no items and NO_POSITION (-1)
                    // gives -2.
                    int newposition = mLinearLayoutManager.findFirstVisibleItemPosition()-1;
                    if (newposition<0){
                        return;
                    }
                    mToolsRecyclerView.smoothScrollToPosition(newposition);
                }
                break;
            case R.id.arrow_right:
                if (mToolsRecyclerView!=null){
                    // Scrolls to the item after the last visible one, and returns when that would
                    // pass the end of the list.
                    int newposition = mLinearLayoutManager.findLastVisibleItemPosition()+1;
                    if (newposition>=mLinearLayoutManager.getItemCount()){
                        return;
                    }
                    mToolsRecyclerView.smoothScrollToPosition(newposition);
                }
                break;
        }

    }

    private void setSizeAndColorVisible(int visible){
        mSizeColorView.setVisibility(visible);
    }

    /**
     * Lists every ToolType in declaration order, so an adapter position equals the enum ordinal.
     * InnerClickListener relies on this when it maps the index back through ToolType.values().
     */
    public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolHolder>{

        private ToolType[] mTypes=ToolType.values();

        @Override
        public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolHolder(LayoutInflater.from(getContext()).inflate(R.layout.imagetool_item_layout,null,false));
        }

        @Override
        public void onBindViewHolder(ToolHolder holder, int position) {
            ToolType type = mTypes[position];
            // The selected or the plain bitmap is chosen by comparing this type with mSelectType.
            if (type==mSelectType){
                holder.mIcon.setImageBitmap(ToolType.getResByType(getContext(),type,true));
            }else{
                holder.mIcon.setImageBitmap(ToolType.getResByType(getContext(),type,false));
            }
            // A new listener is set on every bind so that a recycled holder reports its current
            // position.
            holder.itemView.setOnClickListener(new InnerClickListener(SET_TYPE_TOOL,position));
        }

        @Override
        public int getItemCount() {
            return mTypes==null?0:mTypes.length;
        }

        public class ToolHolder extends RecyclerView.ViewHolder{

            public ImageView mIcon;

            public ToolHolder(View itemView) {
                super(itemView);
                mIcon= (ImageView) itemView.findViewById(R.id.imagetool_item_icon);
            }
        }

    }

    /**
     * Gets the set type, a tool and the tapped index. For size and color taps the tool is the
     * currently selected one, which may be null.
     */
    public interface OnImageToolClickListener{

        void onImageToolClick(int setType,ToolType toolType,int index);

    }

    /**
     * Stores which group a child belongs to and its index within that group, so one class handles
     * size, color and tool taps.
     */
    public class InnerClickListener implements View.OnClickListener{

        private int mType;
        private int mIndex;

        public InnerClickListener(int type,int index){
            mType=type;
            mIndex=index;
        }

        @Override
        public void onClick(View v) {

            switch (mType){
                case SET_TYPE_SIZE:
                    selectSize(mIndex);
                    // Picking a size or a color closes the size/color panel again.
                    setSizeAndColorVisible(GONE);
                    if (mOnImageToolClickListener!=null){
                        mOnImageToolClickListener.onImageToolClick(mType,mSelectType,mIndex);
                    }
                    break;
                case SET_TYPE_COLOR:
                    selectedColor(mIndex);
                    setSizeAndColorVisible(GONE);
                    if (mOnImageToolClickListener!=null){
                        mOnImageToolClickListener.onImageToolClick(mType,mSelectType,mIndex);
                    }
                    break;
                case SET_TYPE_TOOL:
                    // The index is the adapter position, which equals the enum ordinal.
                    ToolType type = ToolType.values()[mIndex];

                    //如果可以选择显示大小或颜色,并且不是已经选中的显示
                    if (type!=ToolType.crop&&type!=ToolType.save&&type!=ToolType.share){
                        setSizeAndColorVisible(VISIBLE);
                    }
                    // Only a tool that can hold a selected state becomes mSelectType, and the list
                    // is then rebound so the icons show the change.
                    if (type!=mSelectType&&type.isCanSelectState()){
                        mSelectType=type;
                        mToolAdapter.notifyDataSetChanged();
                    }
                    // Unlike size and color taps, the tapped type is passed here even when it did
                    // not become the selected one.
                    if (mOnImageToolClickListener!=null){
                        mOnImageToolClickListener.onImageToolClick(mType,type,mIndex);
                    }
                    break;
            }
        }
    }

}
