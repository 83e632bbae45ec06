package com.zalrito.www.cropwidegt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 公共请求参数：包名、版本、系统版本和设备
 */
public class ApiParamsUtil {
    private static final Map<String, String> sNormalParams = new LinkedHashMap<>();

    public static void init(Context context) {
        sNormalParams.put("package", context.getPackageName());
        try {
            sNormalParams.put("version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sNormalParams.put("os", Build.VERSION.RELEASE);
        sNormalParams.put("device", Build.MODEL);
    }

    public static Map<String, String> getNormalParams() {
        return sNormalParams;
    }

    /**
     * The base address followed by the parameters as an encoded query.
     */
    public static String toUrl(String base, Map<String, String> params) {
        StringBuilder url = new StringBuilder(base);
        char separator = base.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String value = param.getValue() == null ? "" : param.getValue();
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
