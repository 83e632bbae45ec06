/*
 * Tests the screen-capture switch on MainActivity and the floating capture button of
 * FloatWindowsService. The first two tests click the checkbox and answer the overlay-permission
 * and MediaProjection-consent requests with shadow results, then check the stored switch
 * preference and the service starts and stops. The third test starts the service directly with a
 * consent intent built around a proxy IMediaProjection. It draws into the resulting virtual
 * display and follows the captured bitmap into PreviewPictureActivity. The tests borrow
 * GalleryTest's openMain, screen and settle helpers, and their assertions depend on settle being
 * called after each asynchronous step.
 */
package com.zalrito.www.cropwidegt;

import static com.zalrito.www.cropwidegt.GalleryTest.openMain;
import static com.zalrito.www.cropwidegt.GalleryTest.screen;
import static com.zalrito.www.cropwidegt.GalleryTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.CheckBox;

import com.zalrito.www.cropwidegt.screenshot.CaptureDialogFragment;
import com.zalrito.www.cropwidegt.screenshot.FloatWindowsService;
import com.zalrito.www.cropwidegt.screenshot.PreviewPictureActivity;
import com.zalrito.www.cropwidegt.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The floating-screenshot switch (J8) and a screenshot through the floating button (J9). */
@RunWith(RobolectricTestRunner.class)
public class FloatingScreenshotTest {

    /**
     * Reads the stored switch state; false when the preference was never written.
     */
    static boolean cropSwitch() {
        return PreferenceUtil.newInstance(RuntimeEnvironment.getApplication()).getBoolean("cropscreen_switch", false);
    }

    /**
     * Pops the next activity started for a result and fails unless it used the expected request
     * code, so each call consumes one launch.
     */
    static ShadowActivity.IntentForResult nextForResult(MainActivity main, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void switchAsksOverlayThenConsentAndRunsTheService() {
        MainActivity main = openMain();
        CheckBox box = (CheckBox) screen(main).findViewById(R.id.crop_screen_checkbox);
        // Without overlay permission the click leaves the box unchecked and opens the system
        // overlay settings for this package instead.
        box.performClick();
        assertFalse(box.isChecked());
        Intent overlay = nextForResult(main, MainActivity.REQUEST_PERMISSION_ALERTWINDOW).intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), overlay.getData());

        // Granting the permission before delivering the result lets the activity move on to the
        // screen-capture consent request.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        Intent consent = nextForResult(main, MainActivity.REQUEST_MEDIA_PROJECTION).intent;
        // Non-null data with RESULT_OK counts as accepted consent here.
        Intent data = new Intent().putExtra("token", 7);
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, data);
        // An accepted consent starts the floating-window service, stores the switch as on and
        // checks the box.
        assertEquals(FloatWindowsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(cropSwitch());
        assertTrue(box.isChecked());

        // Unchecking turns the preference off and stops the service.
        box.performClick();
        assertFalse(cropSwitch());
        assertEquals(FloatWindowsService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        // With the switch already stored as on, a freshly set-up activity asks for consent
        // straight away, with no click.
        PreferenceUtil.newInstance(main).putBoolean("cropscreen_switch", true);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextForResult(next, MainActivity.REQUEST_MEDIA_PROJECTION);
    }

    @Test
    public void refusedConsentOffersTheDialogWhoseButtonsStopOrAskAgain() {
        // Overlay permission is granted up front, so the click goes directly to the consent
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = openMain();
        CheckBox box = (CheckBox) screen(main).findViewById(R.id.crop_screen_checkbox);
        box.performClick();
        Intent consent = nextForResult(main, MainActivity.REQUEST_MEDIA_PROJECTION).intent;
        // A cancelled consent shows the CaptureDialogFragment tagged "s"; settle lets the fragment
        // transaction run.
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        settle(10);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("s") instanceof CaptureDialogFragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10);
        // The positive button asks for consent again.
        consent = nextForResult(main, MainActivity.REQUEST_MEDIA_PROJECTION).intent;

        // This time the result is OK but carries no data; the latest dialog is then used to test
        // the negative path.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        settle(10);
        // The box is checked first so that the negative button's unchecking is observable.
        box.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(10);
        assertFalse(box.isChecked());
        assertFalse(cropSwitch());
        // The negative button also stops the service and removes the dialog fragment.
        assertEquals(FloatWindowsService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("s") == null);
    }

    /**
     * Views added through this WindowManager, in the order Robolectric's shadow recorded them.
     */
    static List<View> windowViews(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The consent's data as the host hands it: a MediaProjection token, here one of the test's own. */
    static Intent consentData(List<String> calls) {
        // A plain Binder serves as the projection token. attachInterface below makes its
        // queryLocalInterface return the proxy, so the framework uses the proxy in-process without
        // any IPC.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Every method name the capture code calls is logged, so the test can later
                    // check that stop was called.
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder": return token;
                        // applyVirtualDisplayFlags hands back the flags it was given unchanged;
                        // any other boolean method answers true and the rest answer null.
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        default: return method.getReturnType() == boolean.class ? true : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // Stored under the key MediaProjectionManager.getMediaProjection reads the projection
        // binder from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * Native graphics mode gives surfaces and bitmaps real pixels, which the red-pixel checks rely
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floatingButtonCapturesTheScreenIntoTheEditor() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        List<String> calls = new ArrayList<>();
        ScreenShotApplication app = (ScreenShotApplication) RuntimeEnvironment.getApplication();
        // Starting the service with the fake consent adds the floating button as the first window
        // view, as an application overlay.
        ServiceController<FloatWindowsService> service = Robolectric.buildService(FloatWindowsService.class,
                FloatWindowsService.newIntent(app, consentData(calls))).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View button = windowViews(wm).get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) button.getLayoutParams()).type);

        // Clicking the button makes the service open a virtual display. The test plays the screen
        // by drawing red into that display's surface and posting the frame.
        button.performClick();
        VirtualDisplay display = ReflectionHelpers.getField(service.get(), "mVirtualDisplay");
        Surface surface = display.getSurface();
        Canvas screen = surface.lockHardwareCanvas();
        screen.drawColor(Color.RED);
        surface.unlockCanvasAndPost(screen);
        // The capture completes asynchronously, so the test polls until the application holds the
        // bitmap.
        Waits.until(() -> app.getScreenShotBitmap() != null);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        Bitmap shot = app.getScreenShotBitmap();
        // The shot covers the display's real size, not just the app window.
        assertEquals(metrics.widthPixels, shot.getWidth());
        assertEquals(metrics.heightPixels, shot.getHeight());
        assertEquals(Color.RED, shot.getPixel(10, 10));

        // The service then launches the editor with the same flags as
        // PreviewPictureActivity.newIntent.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.newIntent(app).getFlags(), edit.getFlags());
        PreviewPictureActivity editor = Robolectric.buildActivity(PreviewPictureActivity.class, edit).create().get();
        // Creating the editor adds a second window view that shows the captured bitmap. That view
        // is gone 500 ms later, leaving only the floating button, and the editor's crop view keeps
        // the red image.
        assertEquals(2, windowViews(wm).size());
        assertEquals(shot, ((BitmapDrawable) ((ImageView) windowViews(wm).get(1)).getDrawable()).getBitmap());
        settle(500);
        assertEquals(1, windowViews(wm).size());
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.cropimageview)).getDrawable())
                .getBitmap().getPixel(10, 10));

        // Destroying the service removes every window view and calls stop on the projection.
        service.destroy();
        assertTrue(windowViews(wm).isEmpty());
        assertTrue(calls.contains("stop"));

        // Once the shared bitmap is recycled, an editor set up from the same intent finishes
        // itself.
        shot.recycle();
        assertTrue(Robolectric.buildActivity(PreviewPictureActivity.class, edit).setup().get().isFinishing());
    }
}
