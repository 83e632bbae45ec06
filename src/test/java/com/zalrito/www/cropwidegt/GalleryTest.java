/*
 * Drives MainActivity's gallery screen under Robolectric against FakeMediaStore. Each test starts
 * from the four rows added in the @Before method and opens the activity through openMain. It then
 * taps the grid, the folder panel or the camera button and checks adapters, views and started
 * intents. The static helpers openMain, settle, screen and adapter are also used by
 * FloatingScreenshotTest, so their waiting behaviour matters beyond this class. Time only moves
 * when settle idles the main looper, so every tap that animates is followed by a settle before its
 * result is read.
 */
package com.zalrito.www.cropwidegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrito.www.cropwidegt.screenshot.PreviewPictureActivity;
import com.zalrito.www.cropwidegt.view.images.AppImageUtil;
import com.zalrito.www.cropwidegt.view.images.ShowImageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The main screen's gallery: storage permission (J2), grid and folders (J3), grid tap (J4), camera (J10). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Both permissions are granted or requested together.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void mediaStore() {
        // install wipes rows left by earlier tests before the fixture is added.
        FakeMediaStore.install();
        FakeMediaStore.add("/sdcard/DCIM/Camera/old.jpg", "image/jpeg", 100);
        FakeMediaStore.add("/sdcard/Pictures/Screenshots/shot.png", "image/png", 300);
        FakeMediaStore.add("/sdcard/DCIM/Camera/new.webp", "image/webp", 200);
        // The dates order the rows anim (400), shot (300), new (200), old (100). The grid checks
        // expect only three images with the gif absent, so the MIME types the app queries leave it
        // out.
        FakeMediaStore.add("/sdcard/Pictures/Screenshots/anim.gif", "image/gif", 400);
    }

    /** MainActivity with the storage permission, once its gallery has loaded. */
    static MainActivity openMain() {
        // Granting first lets the gallery load without any permission result being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading is done once a ProgressDialog has appeared and none is still showing. The first
        // half stops the wait from passing before loading has even started, when no dialog exists
        // yet.
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The extra 100 ms lets the grid lay out its rows before tests read child views.
        settle(100);
        return main;
    }

    static void settle(long millis) {
        // Advances the main looper's clock by the given time, running posted tasks and animations
        // that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View screen(MainActivity main) {
        // The root view of the content fragment, which the permission test shows is absent until
        // storage is granted.
        return main.getSupportFragmentManager().findFragmentById(R.id.frg_content).getView();
    }

    static ShowImageAdapter adapter(MainActivity main, int recyclerId) {
        return (ShowImageAdapter) ((RecyclerView) screen(main).findViewById(recyclerId)).getAdapter();
    }

    static String gridPath(MainActivity main, int position) {
        return adapter(main, R.id.showimage_recyclerview).getItem(position).getmPath();
    }

    @Test
    public void storagePermissionIsAskedAndOnlyAGrantShowsTheGallery() {
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.REQUEST_PERMISSION_EXTERNALSTORAGE, shadowOf(refused).getLastRequestedPermission().requestCode);
        // One denied permission of the two is enough to keep the gallery fragment out.
        refused.onRequestPermissionsResult(20, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(refused.getSupportFragmentManager().findFragmentById(R.id.frg_content));

        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Here the grant is recorded and both results are GRANTED, so the fragment appears and
        // loads the three images.
        granted.onRequestPermissionsResult(20, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Waits.until(() -> screen(granted) != null && adapter(granted, R.id.showimage_recyclerview) != null);
        assertEquals(3, adapter(granted, R.id.showimage_recyclerview).getItemCount());
    }

    /**
     * Arguments come in title and count pairs, e.g. ("All", "3", "Camera", "2") expects exactly
     * two rows. Only rows currently attached as children are checked.
     */
    static void assertFolderRows(MainActivity main, String... titlesAndCounts) {
        RecyclerView folders = (RecyclerView) screen(main).findViewById(R.id.showimage_cata_recyclerview);
        assertEquals(titlesAndCounts.length / 2, folders.getChildCount());
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            assertEquals(titlesAndCounts[2 * i], ((TextView) row.findViewById(R.id.showimage_cata_title)).getText().toString());
            assertEquals(titlesAndCounts[2 * i + 1], ((TextView) row.findViewById(R.id.showimage_cata_count)).getText().toString());
        }
    }

    /** Taps the camera button; the camera app writes a photo into the file it was handed and answers OK. */
    static File takePhoto(MainActivity main) throws Exception {
        // The camera is expected to be launched with ACTION_IMAGE_CAPTURE and request code 14.
        screen(main).findViewById(R.id.footer_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(14, camera.requestCode);
        // The app is expected to have created exactly one file under DCIM/Camera before starting
        // the camera; that file is where the photo goes.
        File[] taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, taken.length);
        File photo = taken[0];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A single byte gives the file content, as a camera app would leave it.
            out.write(1);
        }
        // The empty OK result tells the activity the photo was taken, which adds it to the
        // gallery.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return photo;
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void gridShowsImagesNewestFirstAndTheFolderListFiltersIt() {
        MainActivity main = openMain();
        // The first dialog shown is the loading dialog.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.showimage_loading), shadowOf(loading).getMessage().toString());
        assertEquals(3, adapter(main, R.id.showimage_recyclerview).getItemCount());
        // Newest first by date: shot (300), new (200), old (100).
        assertEquals("/sdcard/Pictures/Screenshots/shot.png", gridPath(main, 0));
        assertEquals("/sdcard/DCIM/Camera/new.webp", gridPath(main, 1));
        assertEquals("/sdcard/DCIM/Camera/old.jpg", gridPath(main, 2));

        View screen = screen(main);
        View backdrop = screen.findViewById(R.id.showimage_cata_recyclerview_parent);
        RecyclerView folders = (RecyclerView) screen.findViewById(R.id.showimage_cata_recyclerview);
        screen.findViewById(R.id.header_gallery).performClick();
        // 300 ms covers the panel's slide-in, after which its translation is zero.
        settle(300);
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(0f, folders.getTranslationY(), 0f);
        // A pixel just inside the panel's top-right corner is white.
        assertEquals(Color.WHITE, EditorTest.pixel(screen, screen.getWidth() - 2, folders.getTop() + 2));
        assertFolderRows(main, main.getString(R.string.showimage_all_images_str), "3", "Screenshots", "1", "Camera", "2");
        for (int i = 0; i < 3; i++) {
            // Only the selected folder shows its flag, and at first that is the all-images row.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, folders.getChildAt(i).findViewById(R.id.showimage_cata_flag).getVisibility());
        }
        // The Camera row's item is new.webp, the newest image in that folder.
        assertEquals("/sdcard/DCIM/Camera/new.webp", adapter(main, R.id.showimage_cata_recyclerview).getItem(2).getmPath());

        // Choosing Camera filters the grid to its two images, renames the header button and closes
        // the panel.
        folders.getChildAt(2).performClick();
        settle(300);
        assertEquals("Camera", ((Button) screen.findViewById(R.id.header_gallery)).getText().toString());
        assertEquals(2, adapter(main, R.id.showimage_recyclerview).getItemCount());
        assertEquals("/sdcard/DCIM/Camera/new.webp", gridPath(main, 0));
        assertEquals(View.GONE, backdrop.getVisibility());

        screen.findViewById(R.id.header_gallery).performClick();
        settle(300);
        // Reopening shows Camera as selected. Tapping it again keeps the panel open, and only a
        // tap on the backdrop closes it.
        assertEquals(View.VISIBLE, folders.getChildAt(2).findViewById(R.id.showimage_cata_flag).getVisibility());
        folders.getChildAt(2).performClick();
        settle(300);
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        backdrop.performClick();
        settle(300);
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void emptyMediaStoreGivesAnEmptyGridThatACameraPhotoJoins() throws Exception {
        // A second install leaves the store empty for this test.
        FakeMediaStore.install();
        MainActivity main = openMain();
        assertEquals(0, adapter(main, R.id.showimage_recyclerview).getItemCount());
        File photo = takePhoto(main);
        assertEquals(1, adapter(main, R.id.showimage_recyclerview).getItemCount());
        assertEquals(photo.getAbsolutePath(), gridPath(main, 0));
        screen(main).findViewById(R.id.header_gallery).performClick();
        settle(300);
        // The new photo alone gives both the all-images row and the Camera row a count of 1.
        assertFolderRows(main, main.getString(R.string.showimage_all_images_str), "1", "Camera", "1");
    }

    @Test
    public void tappingAnImageOpensItInTheEditor() {
        MainActivity main = openMain();
        ((RecyclerView) screen(main).findViewById(R.id.showimage_recyclerview)).getChildAt(1).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), editor.getComponent().getClassName());
        // Row 1 is new.webp, which is opened through a file Uri.
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/Camera/new.webp")), editor.getData());

        // A row tapped after its folder is chosen but before the grid is laid out again opens nothing.
        View third = ((RecyclerView) screen(main).findViewById(R.id.showimage_recyclerview)).getChildAt(2);
        // The old.jpg row view is kept and then Camera is chosen. With no settle, the grid has not
        // been laid out again, and tapping that stale row must start nothing.
        screen(main).findViewById(R.id.header_gallery).performClick();
        settle(300);
        ((RecyclerView) screen(main).findViewById(R.id.showimage_cata_recyclerview)).getChildAt(2).performClick();
        third.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoComesFirstInTheGridInItsFolderAndInAllImages() throws Exception {
        MainActivity main = openMain();
        File photo = takePhoto(main);
        // The grid now holds the three fixture images plus the photo. The photo is newest, so it
        // comes first both in the grid and in AppImageUtil's Camera list.
        assertEquals(4, adapter(main, R.id.showimage_recyclerview).getItemCount());
        assertEquals(photo.getAbsolutePath(), gridPath(main, 0));
        assertEquals(photo.getAbsolutePath(), AppImageUtil.getImagesByParent("Camera").get(0).getmPath());

        View screen = screen(main);
        RecyclerView folders = (RecyclerView) screen.findViewById(R.id.showimage_cata_recyclerview);
        screen.findViewById(R.id.header_gallery).performClick();
        settle(300);
        // Camera grows from 2 images to 3 and the total from 3 to 4.
        assertFolderRows(main, main.getString(R.string.showimage_all_images_str), "4", "Screenshots", "1", "Camera", "3");
        // Switching to Screenshots and then back to all images restores all four, with the photo
        // first.
        folders.getChildAt(1).performClick();
        settle(300);
        screen.findViewById(R.id.header_gallery).performClick();
        settle(300);
        folders.getChildAt(0).performClick();
        settle(300);
        assertEquals(4, adapter(main, R.id.showimage_recyclerview).getItemCount());
        assertEquals(photo.getAbsolutePath(), gridPath(main, 0));
    }
}
