/*
 * Encodes a bitmap as JPEG at quality 80 and returns those bytes as a Base64 string with DEFAULT
 * flags, which include line breaks. A null bitmap gives an empty string.
 */
package com.tordarex.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 位图工具类
 */
public class BitmapUtils {
    /**
     * 将位图转换成Base64编码的字符串
     * 
     * @param bit 位图
     * @return 位图的Base64编码的字符串
     */
    public static String bitmap2StrByBase64(Bitmap bit) {
        if (null == bit) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
