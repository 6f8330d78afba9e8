/* Stand-in for the payment SDK's utility i: URL check, user-agent suffix and package signatures. */
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class i {

    /** An installed package's signatures. */
    public static class a {
        public Signature[] a;
    }

    /** True for a non-empty http or https URL. */
    public static boolean b(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The web view's user-agent suffix: " (package/versionName)", or " (package)" when unknown. */
    public static String c(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null || info.versionName == null) {
                return " (" + packageName + ")";
            }
            return " (" + packageName + "/" + info.versionName + ")";
        } catch (Exception e) {
            return " (" + packageName + ")";
        }
    }

    /** The signatures of the installed package, or null when it is not installed. */
    public static a a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info == null) {
                return null;
            }
            a result = new a();
            result.a = info.signatures;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The first signature's text form, or null when there is none. */
    public static String a(Signature[] signatures) {
        if (signatures == null || signatures.length == 0 || signatures[0] == null) {
            return null;
        }
        return signatures[0].toCharsString();
    }
}
