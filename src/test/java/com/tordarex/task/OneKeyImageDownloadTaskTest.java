/*
 * Exercises the one-key image download task against a loopback HTTP server. Two paths return real
 * PNGs of known sizes, /gone.png returns 404, and any other path returns an HTML body with 200.
 * download opens a plain activity with a showing dialog, hands the task the full URLs and waits
 * for its save callback to fill saved. The tests then check the toast, that the dialog was
 * dismissed, which files landed in DIR and, by decoding them back, that the two images kept their
 * sizes. cleanUp deletes the saved files and removes DIR and its parent only where the test
 * created them.
 */
package com.tordarex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.tordarex.AppCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Native graphics has no Linux Arm library here, so decoding runs in legacy mode with invalid
 * image data refused: BitmapFactory then really decodes (javax.imageio) and returns null for
 * anything that is not an image.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OneKeyImageDownloadTaskTest extends AppCase {

    private static final File DIR = new File("/sdcard/商品图片/");
    private final boolean sdcardExisted = DIR.getParentFile().exists();
    private final boolean dirExisted = DIR.exists();
    private HttpServer images;
    private List<String> saved;

    @Before
    public void serveImages() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        byte[] wide = png(4, 3);
        byte[] tall = png(2, 5);
        images = ownServer(ex -> {
            String path = ex.getRequestURI().getPath();
            // Only the two PNG paths get image bytes. /page.html and /gone.png both get the HTML
            // text, but /gone.png comes with status 404, so a body that is not an image and a
            // failed request are covered separately.
            byte[] body = path.equals("/wide.png") ? wide : path.equals("/tall.png") ? tall : "<html>no</html>".getBytes();
            answer(ex, path.equals("/gone.png") ? 404 : 200, body);
        });
    }

    @After
    public void cleanUp() {
        images.stop(0);
        // saved stays null if a test fails before the callback has run, hence the empty-list
        // fallback.
        for (String path : saved == null ? new ArrayList<String>() : saved) {
            new File(path).delete();
        }
        if (!dirExisted) {
            DIR.delete();
        }
        if (!sdcardExisted) {
            DIR.getParentFile().delete();
        }
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed to PNG gives valid image bytes whose decoded width and
        // height are exactly the arguments, e.g. 4 and 3 become "4x3".
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Dialog download(String... paths) throws Exception {
        Activity activity = open(Activity.class, new Intent());
        Dialog dialog = new Dialog(activity);
        dialog.show();
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            // The server is bound to a free port, so each URL is built from the port it actually
            // got.
            urls.add("http://127.0.0.1:" + images.getAddress().getPort() + path);
        }
        OneKeyImageDownloadTask task = new OneKeyImageDownloadTask(activity, dialog);
        task.setImagesSaveCallBack(list -> saved = list);
        task.execute(urls);
        // The task reports only through the callback, so this wait also ends when the callback
        // delivers an empty list.
        waitUntil(() -> saved != null);
        return dialog;
    }

    @Test
    public void savesTheDecodableImagesAndSkipsTheRest() throws Exception {
        Dialog dialog = download("/wide.png", "/page.html", "/gone.png", "/tall.png");
        assertEquals("图片已保存到\"SD卡的商品图片\"目录", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Four URLs go in and two are saved: the HTML page and the 404 are both skipped.
        assertEquals(2, saved.size());
        List<String> sizes = new ArrayList<>();
        for (String path : saved) {
            assertEquals(DIR, new File(path).getParentFile());
            Bitmap image = BitmapFactory.decodeFile(path);
            sizes.add(image.getWidth() + "x" + image.getHeight());
        }
        // Compared as sets because the order of saved paths is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("4x3", "2x5")), new HashSet<>(sizes));
    }

    @Test
    public void emptyListOrOnlyFailedDownloadsSaveNothing() throws Exception {
        Dialog dialog = download();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(saved.isEmpty());

        // Cleared so that the second download's wait sees a new callback and does not stop on the
        // first empty list.
        saved = null;
        download("/page.html", "/gone.png");
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isEmpty());
    }
}
