package com.zalrito.www.cropwidegt;

import static com.zalrito.www.cropwidegt.GalleryTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.zalrito.www.cropwidegt.screenshot.CropGestureView;
import com.zalrito.www.cropwidegt.screenshot.ImageToolView;
import com.zalrito.www.cropwidegt.screenshot.PreviewPictureActivity;
import com.zalrito.www.cropwidegt.screenshot.ToolType;
import com.zalrito.www.cropwidegt.util.ImageUtil;
import com.zalrito.www.cropwidegt.view.images.ImageEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The editor: images from other apps (J4), markup tools (J5), save (J6) and share (J7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    static final int GREY = Color.rgb(128, 128, 128);
    static final int BLUE = 0xFF2196F3;

    static Uri greyImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grey.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static PreviewPictureActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class);
        PreviewPictureActivity editor = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        Waits.until(() -> crop(editor).getDrawable() instanceof BitmapDrawable);
        settle(100);
        return editor;
    }

    static CropGestureView crop(PreviewPictureActivity editor) {
        return (CropGestureView) editor.findViewById(R.id.cropimageview);
    }

    static int pixel(View view, int x, int y) {
        return ImageUtil.viewToBitmap(view).getPixel(x, y);
    }

    static View toolItem(PreviewPictureActivity editor, ToolType type) {
        RecyclerView tools = (RecyclerView) editor.findViewById(R.id.imagetool_item_recyclerview);
        tools.scrollToPosition(type.ordinal());
        settle(50);
        return tools.findViewHolderForAdapterPosition(type.ordinal()).itemView;
    }

    static void tool(PreviewPictureActivity editor, ToolType type) {
        toolItem(editor, type).performClick();
    }

    /** Down at the first point, a move to each further one, up at the last: one point is a tap. */
    static void drag(View view, int... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0));
        }
        int n = points.length;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, points[n - 2], points[n - 1], 0));
    }

    /** Picks swatch 4 (blue) and the largest size through the tool bar. */
    static void pickBlueAndLargest(PreviewPictureActivity editor) {
        ((ViewGroup) editor.findViewById(R.id.imagetool_size)).getChildAt(2).performClick();
        ((ViewGroup) editor.findViewById(R.id.imagetool_color_2)).getChildAt(0).performClick();
    }

    @Test
    public void imagesHandedOverByOtherAppsAreShown() throws Exception {
        Uri image = greyImage();
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, image);
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_VIEW, image), new Intent(Intent.ACTION_EDIT, image), send}) {
            CropGestureView view = crop(open(intent));
            assertEquals(GREY, pixel(view, view.getWidth() / 2, view.getHeight() / 2));
        }
    }

    @Test
    public void shapesAndStrokesTakeTheChosenColourAndSizeAndUndoRemovesThem() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        CropGestureView view = crop(editor);
        View tools = editor.findViewById(R.id.imagetool_ll);
        tool(editor, ToolType.lable_rect);
        assertEquals(View.VISIBLE, tools.getVisibility());
        pickBlueAndLargest(editor);

        drag(view, 20, 40, 150, 160);
        assertEquals(BLUE, pixel(view, 25, 100));
        assertNotEquals(BLUE, pixel(view, 28, 100));
        tool(editor, ToolType.back);
        assertEquals(GREY, pixel(view, 25, 100));

        int[][] strokes = {{ToolType.lable_oval.ordinal(), 40, 50, 240, 150, 40, 100},
                {ToolType.lable_arrow.ordinal(), 30, 200, 250, 200, 100, 200},
                {ToolType.mosaic.ordinal(), 30, 250, 250, 250, 100, 250}};
        for (int[] s : strokes) {
            tool(editor, ToolType.values()[s[0]]);
            drag(view, s[1], s[2], s[3], s[4]);
            assertEquals(ToolType.values()[s[0]].name(), BLUE, pixel(view, s[5], s[6]));
            tool(editor, ToolType.back);
            assertEquals(GREY, pixel(view, s[5], s[6]));
        }
    }

    @Test
    public void cropNeedsADragPastTheThresholdAndUndoBringsTheImageBack() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        CropGestureView view = crop(editor);
        tool(editor, ToolType.crop);
        Bitmap before = ((BitmapDrawable) view.getDrawable()).getBitmap();
        drag(view, 60, 60);
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap() == before);

        drag(view, 10, 20, 200, 150);
        Bitmap cropped = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(190, cropped.getWidth());
        assertEquals(130, cropped.getHeight());
        tool(editor, ToolType.back);
        Bitmap restored = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(view.getWidth(), restored.getWidth());
        assertEquals(view.getHeight(), restored.getHeight());
        tool(editor, ToolType.back);
        assertEquals(before.getHeight(), ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    /** Keys as a keyboard sends them: to the window, which hands them to the focused view. */
    static void type(PreviewPictureActivity editor, String text) {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            editor.dispatchKeyEvent(key);
        }
    }

    /** The back key as the window takes it: the focused view sees it before the IME, then the activity. */
    static void back(PreviewPictureActivity editor) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!editor.getWindow().getDecorView().dispatchKeyEventPreIme(key)) {
                editor.dispatchKeyEvent(key);
            }
        }
    }

    @Config(qualifiers = "xhdpi")
    @Test
    public void typedTextIsDrawnOnceByDoneOrBackAndClosesTheBox() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        CropGestureView view = crop(editor);
        ImageEditTextView box = (ImageEditTextView) editor.findViewById(R.id.image_edittext_view);
        tool(editor, ToolType.text);
        pickBlueAndLargest(editor);
        assertEquals(BLUE, box.getCurrentTextColor());
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.imagetool_textsize_3), box.getTextSize(), 0.5f);

        drag(view, 40, 60);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(40 + view.getX(), box.getX(), 0f);
        type(editor, "HHH");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertTrue(bluePixels(view) > 0);
        tool(editor, ToolType.back);
        assertEquals(0, bluePixels(view));

        drag(view, 40, 60);
        type(editor, "HHH");
        back(editor);
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertTrue(bluePixels(view) > 0);
        assertFalse(editor.isFinishing());
    }

    static int bluePixels(View view) {
        Bitmap bitmap = ImageUtil.viewToBitmap(view);
        int count = 0;
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                count += bitmap.getPixel(x, y) == BLUE ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void toolBarSlidesScrollsTintsTheSelectedToolAndRemembersPicks() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        View bar = editor.findViewById(R.id.image_tool_rl);
        editor.findViewById(R.id.imagetool_switch).performClick();
        settle(300);
        assertEquals(editor.findViewById(R.id.imagetool).getHeight(), bar.getTranslationY(), 0f);
        editor.findViewById(R.id.imagetool_switch).performClick();
        settle(300);
        assertEquals(0f, bar.getTranslationY(), 0f);

        RecyclerView tools = (RecyclerView) editor.findViewById(R.id.imagetool_item_recyclerview);
        LinearLayoutManager layout = (LinearLayoutManager) tools.getLayoutManager();
        int last = layout.findLastVisibleItemPosition();
        editor.findViewById(R.id.arrow_right).performClick();
        settle(1000);
        assertEquals(last + 1, layout.findLastVisibleItemPosition());
        View left = editor.findViewById(R.id.arrow_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        settle(1000);
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(View.GONE, left.getVisibility());

        tool(editor, ToolType.lable_rect);
        settle(50);
        int selected = editor.getResources().getColor(R.color.image_tool_item_selected_color);
        assertEquals(selected, iconCentre(toolItem(editor, ToolType.lable_rect)));
        assertNotEquals(selected, iconCentre(toolItem(editor, ToolType.lable_oval)));
        pickBlueAndLargest(editor);

        PreviewPictureActivity again = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        ImageToolView toolView = (ImageToolView) again.findViewById(R.id.imagetool);
        assertEquals(4, toolView.getSelectColorIndex());
        assertEquals(2, toolView.getSelectSizeIndex());
        tool(again, ToolType.lable_rect);
        drag(crop(again), 20, 40, 150, 160);
        assertEquals(BLUE, pixel(crop(again), 25, 100));
    }

    static int iconCentre(View item) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.imagetool_item_icon)).getDrawable()).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void saveWritesTheMarkedImageAsPngAndTellsItsPath() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        tool(editor, ToolType.lable_rect);
        pickBlueAndLargest(editor);
        drag(crop(editor), 20, 40, 150, 160);
        tool(editor, ToolType.save);
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);

        File saved = new File(ShadowToast.getTextOfLatestToast());
        assertEquals(new File(editor.getExternalFilesDir("Pictures"), "screenshots"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(BLUE, png.getPixel(20, 100));
        assertEquals(GREY, png.getPixel(100, 100));
    }

    @Test
    public void shareSavesThenSendsThePng() throws Exception {
        PreviewPictureActivity editor = open(new Intent(Intent.ACTION_VIEW, greyImage()));
        tool(editor, ToolType.share);
        Waits.until(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File shared = new File(stream.getPath());
        assertEquals(new File(editor.getExternalFilesDir("Pictures"), "screenshots"), shared.getParentFile());
        assertEquals(crop(editor).getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());
    }
}
