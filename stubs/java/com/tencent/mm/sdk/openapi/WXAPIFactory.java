/* Stand-in for the chat app SDK's WXAPIFactory: the chat app is not installed here, so the handle it
 * returns accepts registration but sends nothing. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w(TAG, "chat app not installed here; request "
                        + (req == null ? "null" : req.getClass().getSimpleName()) + " was not sent");
                return false;
            }
        };
    }
}
