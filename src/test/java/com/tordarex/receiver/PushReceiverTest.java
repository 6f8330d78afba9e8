/*
 * Checks what happens when a push notification is opened, from the broadcast through to the web
 * detail page. opened sends the notification-opened broadcast with a JSON extras string. push
 * builds that JSON around a detail URL. detailUrl opens the main screen with the resulting intent
 * and reads which detail page it starts. The first test traces a relative URL to HOST plus that
 * path, together with the Id and title carried in the parcelled entity. The second shows that
 * non-JSON or null extras start nothing and that an absolute URL passes through unchanged.
 */
package com.tordarex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.AppCase;
import com.tordarex.entity.PushEntity;
import com.tordarex.ui.act.DetailFragmentActivity;
import com.tordarex.ui.act.MainActivity;
import com.tordarex.ui.frg.DetailWebFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushReceiverTest extends AppCase {

    @Before
    public void logIn() throws Exception {
        loginAndStore("alice");
    }

    /** Sends the notification-opened broadcast as the push service does; returns the screen opened. */
    private static Intent opened(String extras) throws Exception {
        // The package-name category and the two extras make up the broadcast the receiver is
        // given. settle runs before nextStarted so that any screen the receiver starts has been
        // recorded. A null result means nothing was started.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "msg").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        settle();
        return nextStarted();
    }

    private static String push(String detailUrl) {
        // Id "7" and the title are read back from the parcelled entity. The URL is pasted in raw,
        // so it must not contain a quote.
        return "{\"Id\":\"7\",\"msg_title\":\"新消息\",\"DetailUrl\":\"" + detailUrl + "\"}";
    }

    /** Opens the main page with the push intent and returns the URL of the detail page it opens. */
    private static String detailUrl(Intent main) {
        open(MainActivity.class, main);
        Intent detail = nextStarted();
        // The detail screen is the generic fragment host: its extras name DetailWebFragment, and
        // the URL sits inside the arguments bundle under KEY_WEB_URL.
        assertEquals(DetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(DetailWebFragment.class.getName(), detail.getStringExtra("KEY_FRAGMENT_NAME"));
        return detail.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_URL");
    }

    @Test
    public void openedNotificationOpensItsDetailPageThroughMainPage() throws Exception {
        Intent main = opened(push("/Message/Detail/7"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        PushEntity entity = main.getParcelableExtra("KEY_PUSH_ENTITY");
        assertEquals("7", entity.getId());
        assertEquals("新消息", entity.getMsgtitle());
        assertEquals(HOST + "/Message/Detail/7", detailUrl(main));
    }

    @Test
    public void absoluteDetailUrlIsKeptAndExtrasThatAreNotJsonOpenNothing() throws Exception {
        assertNull(opened("not json"));
        assertNull(opened(null));
        assertEquals("https://other.example/a", detailUrl(opened(push("https://other.example/a"))));
    }
}
