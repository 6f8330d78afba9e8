/* Stand-in for the share-panel SDK's PlatformActionListener: told how a share on a target ended. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onError(Platform platform, int action, Throwable throwable);

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onCancel(Platform platform, int action);
}
