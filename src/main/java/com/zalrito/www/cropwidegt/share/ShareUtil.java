/*
 * Wraps the Umeng share library. init registers per-platform app credentials with PlatformConfig,
 * and the two share methods open the library's share board listing seven targets, with the title
 * and target url taken from string resources. sysShare bypasses the library and sends a PNG file
 * through an ACTION_SEND intent. ShareListener reports each outcome as a short tip naming the
 * platform.
 */
package com.zalrito.www.cropwidegt.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.util.TipUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareUtil {
    private static final SHARE_MEDIA displaylist[] = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS};

    public static void init() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");//微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");//新浪微博 appid appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");// QQ和Qzone appid appkey
    }

    public static void share(Activity activity, UMImage media) {
        // Shares the given image, with the app name as both the text and the title.
        new ShareAction(activity).setDisplayList(displaylist).withText(activity.getResources().getString(R.string.app_name))
                .withTitle(activity.getResources().getString(R.string.app_name))
                .withTargetUrl(activity.getString(R.string.share_content_url))
                .withMedia(media)
                .setListenerList(new ShareListener(activity)).open();
    }

    public static void share(Activity activity) {
        // Opens the same board without media, using share_self_text as the text instead of the app
        // name.
        new ShareAction(activity).setDisplayList(displaylist).withText(activity.getResources().getString(R.string.share_self_text))
                .withTitle(activity.getResources().getString(R.string.app_name))
                .withTargetUrl(activity.getString(R.string.share_content_url))
                .setListenerList(new ShareListener(activity)).open();
    }

    /**
     * Sends the file at path directly, without a chooser. startActivity throws if no app handles
     * image/png. No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
     */
    public static void sysShare(Context context, String path) {
        Intent share_intent = new Intent();

        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为

        // The path is wrapped as a file Uri as given, without checking that the file exists.
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

        share_intent.setType("image/png");//设置分享内容的类型
        context.startActivity(share_intent);
    }

    /**
     * One listener is created per share call, and it holds the activity so the callbacks can read
     * its resources and show the tip.
     */
    public static class ShareListener implements UMShareListener {
        private Context mContext;

        public ShareListener(Context context) {
            mContext = context;
        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each callback builds its tip as platform.toString(), a space, then the matching
            // string resource for success, error or cancel.
            TipUtil.show(mContext, platform.toString() + " " + mContext.getResources().getString(R.string.share_success_text));

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            TipUtil.show(mContext, platform.toString() + " " + mContext.getResources().getString(R.string.share_error_text));

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            TipUtil.show(mContext, platform.toString() + " " + mContext.getResources().getString(R.string.share_cancel_text));
        }
    }
}
