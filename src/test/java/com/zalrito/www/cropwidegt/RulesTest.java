/*
 * Checks three helpers directly, without opening a screen: the static image index kept by
 * AppImageUtil, the colour and size lookups of ImageToolView and ToolType, and PermissionUtil's
 * reading of a grant-result array. The colour test draws swatches with native graphics and reads
 * one pixel to tell whether the selection ring is drawn.
 */
package com.zalrito.www.cropwidegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalrito.www.cropwidegt.model.ImageModel;
import com.zalrito.www.cropwidegt.screenshot.ImageToolView;
import com.zalrito.www.cropwidegt.screenshot.ToolType;
import com.zalrito.www.cropwidegt.util.PermissionUtil;
import com.zalrito.www.cropwidegt.view.images.AppImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules the jobs rest on: the image index, the tool bar's rows and fallbacks, permission results. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The path ends in the name, so each entry's last path character shows where it was inserted.
     */
    static ImageModel image(String name) {
        return new ImageModel(0, "/sdcard/a/" + name, name, "a");
    }

    @Test
    public void imageIndexInsertsByPositionAndIgnoresIncompleteEntries() {
        // The index is static, so it is cleared first to keep out images left by other tests.
        AppImageUtil.destory();
        AppImageUtil.addImage("a", image("1"));
        AppImageUtil.addImage("a", image("2"));
        AppImageUtil.addImage(1, "a", image("3"));
        AppImageUtil.addImage(9, "a", image("4"));
        AppImageUtil.addImage(0, "a", image("5"));
        AppImageUtil.addImage("", image("6"));
        AppImageUtil.addImage("b", null);
        // Trace: 1 and 2 give [1,2]; 3 at index 1 gives [1,3,2]; index 9 is past the end, so 4 is
        // appended, giving [1,3,2,4]; 5 at index 0 gives [5,1,3,2,4]. The empty parent and the
        // null image add nothing, which leaves one category.
        StringBuilder order = new StringBuilder();
        for (ImageModel model : AppImageUtil.getImagesByParent("a")) {
            order.append(model.getmPath().charAt(model.getmPath().length() - 1));
        }
        assertEquals("51324", order.toString());
        assertEquals(1, AppImageUtil.getCategoryCount());
        assertNull(AppImageUtil.getImagesByParent(null));
    }

    /** Whether the swatch draws its selection ring. */
    static boolean ringed(View swatch) {
        // Laid out at 28 by 28 so it can draw. The pixel at the left edge's midpoint, (0, 14), has
        // the ring colour only when the ring is drawn.
        swatch.layout(0, 0, 28, 28);
        return EditorTest.pixel(swatch, 0, 14) == 0xFFFB4747;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourRowsShareOneIndexAndSizesFallBackToTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        ImageToolView tools = new ImageToolView(context);
        ViewGroup row1 = (ViewGroup) tools.findViewById(R.id.imagetool_color_1);
        ViewGroup row2 = (ViewGroup) tools.findViewById(R.id.imagetool_color_2);
        // Index 5 lands on the second swatch of the second row, and nothing in the first row is
        // ringed, so both rows read one shared index.
        tools.setSelectColorIndex(5);
        assertTrue(ringed(row2.getChildAt(1)));
        assertFalse(ringed(row2.getChildAt(0)));
        for (int i = 0; i < row1.getChildCount(); i++) {
            assertFalse(ringed(row1.getChildAt(i)));
        }
        assertEquals(0xFF9C27B0, tools.getSelectColorByIndex(5));
        // Index -1 falls back to the first colour resource. For sizes, index 3 and text-size index
        // -1 give the same result as index 0.
        assertEquals(context.getResources().getColor(R.color.image_tool_color_1), tools.getSelectColorByIndex(-1));
        assertEquals(ToolType.getSizeByIndex(context, 0), ToolType.getSizeByIndex(context, 3));
        assertEquals(ToolType.getTextSizeByIndex(context, 0), ToolType.getTextSizeByIndex(context, -1));
    }

    @Test
    public void permissionResultsCountOnlyWhenAllAreGranted() {
        // An empty result array, as Android delivers when a request is interrupted, counts as not
        // granted.
        assertFalse(PermissionUtil.checkAllPermission(new int[0]));
        assertFalse(PermissionUtil.checkAllPermission(new int[]{PackageManager.PERMISSION_DENIED}));
        assertTrue(PermissionUtil.checkAllPermission(new int[]{PackageManager.PERMISSION_GRANTED}));
    }
}
