/*
 * Downloads a list of image URLs in the background, saves each decoded image as a JPEG in a fixed
 * folder on external storage, and reports the outcome on the UI thread. execute is called with the
 * URL list, and doInBackground hands only the first argument to downloadAction. downloadAction
 * fetches each URL and calls saveBitmap, which appends each written file path to mListPath.
 * onPostExecute then closes the progress dialog passed to the constructor, shows a toast and
 * passes mListPath to any callback set beforehand.
 */
package com.tordarex.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordarex.helper.ProjectHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OneKeyImageDownloadTask extends AsyncTask<List<String>, Void, Boolean> {

    /**
     * 保存路径
     */
    private final static String SAVE_PATH = "/sdcard/商品图片/";

    /**
     * 商品图片保存完成后回调
     */
    public interface ImagesSaveCallBack {
        void onSuccess(List<String> pathList);
    }

    private Context mContext;
    private Dialog mDialog;
    private ImagesSaveCallBack mCallBack;

    /**
     * Filled on the background thread and read in onPostExecute; the list being non-empty is what
     * counts as success.
     */
    private List<String> mListPath = new ArrayList<>();

    public OneKeyImageDownloadTask(Context context, Dialog dialog) {
        this.mContext = context;
        this.mDialog = dialog;
    }

    @Override
    protected Boolean doInBackground(List<String>... params) {
        return downloadAction(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean isSaved) {
        super.onPostExecute(isSaved);
        // The dialog given to the constructor is closed on both outcomes, before the toast
        // appears.
        mDialog.dismiss();
        mDialog = null;

        if (isSaved) {
            Toast.makeText(mContext, "图片已保存到".concat("\"SD卡的商品图片\"").concat("目录"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
        }

        //图片保存完成后回调
        if (mCallBack != null) {
            mCallBack.onSuccess(mListPath);
        }
    }

    /**
     * 描述：执行一键保存图片下载处理
     *
     * @return
     */
    private boolean downloadAction(List<String> imgs) {
        boolean result = false;
        // No URLs or no network connection ends the task with false before any request is made.
        if (imgs == null || imgs.size() == 0) {
            return result;
        }

        if (!ProjectHelper.isNetworkConnected(mContext)) {
            return result;
        }

        for (String url : imgs) {
            // A new client is created per URL and shut down after it; a thrown error or non-200
            // status leaves bitmap null and that URL is skipped.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            Bitmap bitmap = null;
            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    byte[] bytes = EntityUtils.toByteArray(entity);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            if (bitmap != null) {
                String fileName = null;
                try {
                    Uri uri = Uri.parse(url);
                    // The last path segment becomes the file name with .jpg appended, so
                    // .../img/a.png is saved as a.png.jpg; a query string is not part of that
                    // segment.
                    fileName = uri.getLastPathSegment();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(fileName)) {
                    // Without a file name in the URL, the name comes from the current time in
                    // milliseconds; since an existing file is deleted first, two images saved
                    // under the same name replace one another.
                    fileName = "" + System.currentTimeMillis();
                }

                saveBitmap(bitmap, fileName.concat(".jpg"));
            }
        }

        // True only when at least one image was saved.
        return !mListPath.isEmpty();
    }

    /**
     * 描述：保存图片到指定目录
     *
     * @param bmp
     * @param fileName
     */
    public void saveBitmap(Bitmap bmp, String fileName) {
        File saveFileDir = new File(SAVE_PATH);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }

        File f = new File(SAVE_PATH, fileName);
        if (f.exists()) {
            f.delete();
        }

        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 90 of 100 is used whatever the source format, so PNG and other images are
            // re-encoded as JPEG.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

            //存储路径
            mListPath.add(f.getAbsolutePath());

            // A media-scan broadcast lets the gallery index the new file; it is sent only when
            // opening and writing the file raised no exception.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(f);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            // A failed write is only logged; its path is not recorded, so that image does not
            // count toward success.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品图片保存完成后回调
     *
     * @param callBack
     */
    public void setImagesSaveCallBack(ImagesSaveCallBack callBack) {
        this.mCallBack = callBack;
    }

}
