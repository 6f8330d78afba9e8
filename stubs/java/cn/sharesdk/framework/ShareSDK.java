/* Stand-in for the share-panel SDK's ShareSDK: nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
