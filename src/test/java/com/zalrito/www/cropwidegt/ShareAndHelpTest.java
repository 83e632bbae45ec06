/*
 * Checks the share panel opened from the main screen's footer, the screenshot help page and the
 * two social callback screens. The share check picks a platform in the panel and reads the
 * ACTION_SEND intent and toast that follow. The help check builds the page URL from the package,
 * version and device and opens WebViewActivity with it. It then feeds progress values to the
 * page's WebChromeClient and reads pixels from the LoadingProgressBar drawn to a bitmap: the bar
 * is accent-coloured up to the progress fraction and clear beyond it. A bar built with the reverse
 * attribute is checked the same way from the right.
 */
package com.zalrito.www.cropwidegt;

import static com.zalrito.www.cropwidegt.GalleryTest.openMain;
import static com.zalrito.www.cropwidegt.GalleryTest.screen;
import static com.zalrito.www.cropwidegt.GalleryTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.zalrito.www.cropwidegt.util.ImageUtil;
import com.zalrito.www.cropwidegt.view.WebViewActivity;
import com.zalrito.www.cropwidegt.view.images.ShowImageFragment;
import com.zalrito.www.cropwidegt.view.progress.LoadingProgressBar;
import com.zalrito.www.cropwidegt.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app (J14), the screenshot help page (J15) and the social apps' callback screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndHelpTest {

    @Test
    public void shareUsListsThePlatformsAndHandsTheTextOn() {
        MainActivity main = openMain();
        screen(main).findViewById(R.id.footer_share_us).performClick();
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "SINA", "QQ", "QZONE", "EMAIL", "SMS"};
        for (int i = 0; i < platforms.length; i++) {
            // Items must come in this order, so clickOnItem(2) below picks SINA.
            assertEquals(platforms[i], panel.getItems()[i].toString());
        }
        panel.clickOnItem(2);

        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Text and link are joined by one space.
        assertEquals(main.getString(R.string.share_self_text) + " " + main.getString(R.string.share_content_url),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The toast names the platform picked, followed by the success text.
        assertEquals("SINA " + main.getString(R.string.share_success_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpLinkOpensThePageWithTheCommonParametersAndFollowsItsProgress() {
        MainActivity main = openMain();
        ShowImageFragment gallery = (ShowImageFragment) main.getSupportFragmentManager().findFragmentById(R.id.frg_content);
        // The fragment's click handler is called directly with the help view.
        gallery.onClick(screen(main).findViewById(R.id.screenshot_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        String url = "http://203.0.113.19/screenshot/?package=com.zalrito.www.cropwidegt&version=1.0&os="
                + Build.VERSION.RELEASE + "&device=" + Build.MODEL.replace(" ", "+");
        assertEquals(url, help.getStringExtra(WebViewActivity.WEBVIEW_URL_KEY));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        LoadingProgressBar bar = (LoadingProgressBar) page.findViewById(R.id.webview_loadingview);
        // At 40 percent, the pixel at one fifth of the width (20 percent) must be accent and the
        // one at three fifths (60 percent) still transparent.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        settle(100);
        Bitmap drawn = ImageUtil.viewToBitmap(bar);
        int accent = page.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, drawn.getPixel(bar.getWidth() / 5, bar.getHeight() / 2));
        assertEquals(0, drawn.getPixel(bar.getWidth() * 3 / 5, bar.getHeight() / 2));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        settle(100);
        // After progress reaches 100, the bar is drawn twice with pauses between. By the last
        // drawing, the spot at one fifth must be transparent.
        ImageUtil.viewToBitmap(bar);
        settle(100);
        drawn = ImageUtil.viewToBitmap(bar);
        assertEquals(0, drawn.getPixel(bar.getWidth() / 5, bar.getHeight() / 2));

        // Taken off the window and put back, as in a list, the bar still takes a colour and draws.
        ViewGroup frame = (ViewGroup) bar.getParent();
        // The old layout params are kept so the bar goes back at the same size.
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        frame.removeView(bar);
        bar.setProgressColor(accent);
        frame.addView(bar, params);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        settle(100);
        assertEquals(accent, ImageUtil.viewToBitmap(bar).getPixel(bar.getWidth() / 5, bar.getHeight() / 2));

        // A reversed bar fills the progress fraction from the right.
        LoadingProgressBar reversed = new LoadingProgressBar(page, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loadingReverse, "true").addAttribute(R.attr.loadingAlpha, "255").build());
        // Not attached to any window, so it is measured and laid out by hand at 100 by 4 pixels.
        reversed.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4, View.MeasureSpec.EXACTLY));
        reversed.layout(0, 0, 100, 4);
        reversed.setMax_progress(10);
        // 1 of 10 is a tenth of 100 pixels, so x 90 to 100 is filled: x 95 is drawn and x 50 is
        // clear. With no colour attribute given, the bar draws blue.
        reversed.setProgress(1);
        settle(100);
        drawn = ImageUtil.viewToBitmap(reversed);
        assertEquals(Color.BLUE, drawn.getPixel(95, 2));
        assertEquals(0, drawn.getPixel(50, 2));

        Toolbar toolbar = (Toolbar) page.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                // The toolbar's navigation button is its ImageButton child; pressing it must
                // finish the page.
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void socialCallbackScreensAreExportedAndFinishAtOnce() throws Exception {
        for (Class<? extends Activity> callback : new Class[]{WXEntryActivity.class, WBShareActivity.class}) {
            // Each screen is built on its own, as another app would start it. It must be exported
            // in the manifest so other apps may start it, and must be finishing once setup
            // returns.
            Activity activity = Robolectric.buildActivity(callback).setup().get();
            assertTrue(activity.getPackageManager().getActivityInfo(new ComponentName(activity, callback), 0).exported);
            assertTrue(activity.isFinishing());
        }
    }
}
