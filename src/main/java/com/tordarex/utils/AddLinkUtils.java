/*
 * Keeps a process-wide list of "AddLink" menu entries parsed from a response JSON, and answers
 * lookups on it by Code. init must run before the lookups can match anything. With no entries,
 * isAddLinkMenu returns false and obtainAddLinkMenuUrl returns URL_HOST alone.
 */
package com.tordarex.utils;

import android.text.TextUtils;

import com.tordarex.constants.ProjectConstants;
import com.tordarex.entity.NavItemRespEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AddLink工具类
 */
public class AddLinkUtils {
    /** AddLink数据源 */
    private static List<NavItemRespEntity> sListAdd = new ArrayList<>();

    /**
     * 初始化AddLink数据
     * 
     * @param responseStr 响应原始数据
     */
    public static void init(String responseStr) {
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        try {
            JSONObject jsonRespons = new JSONObject(responseStr);
            // optString returns the value as a string whether it is a nested array or an array
            // held in a string, and JSONArray parses either. A missing key gives an empty string,
            // which fails to parse and is caught, leaving the list unchanged.
            JSONArray jsonArray = new JSONArray(jsonRespons.optString("AddLink"));
            if (null == jsonArray || 0 == jsonArray.length()) {
                return;
            }
            // Cleared only after a non-empty array has parsed, so an empty or missing AddLink
            // keeps the previous entries.
            sListAdd.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                NavItemRespEntity entity = new NavItemRespEntity();
                entity.setName(obj.optString("Name"));
                entity.setUrl(obj.optString("Url"));
                entity.setCode(obj.optString("Code"));
                sListAdd.add(entity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 查看是否是AddLink
     * 
     * @param addLinekCode AddLink CODE
     * @return true是，false：否
     */
    public static boolean isAddLinkMenu(String addLinekCode) {
        boolean result = false;
        if (TextUtils.isEmpty(addLinekCode)) {
            return result;
        }
        for (int i = 0; i < sListAdd.size(); i++) {
            NavItemRespEntity entity = sListAdd.get(i);
            // The first entry whose Code matches decides; later duplicates are never checked.
            if (addLinekCode.equals(entity.getCode())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 根据CODE获取 AddLink URL
     * 
     * @param addLinkCode AddLink CODE
     * @return AddLink Url
     */
    public static String obtainAddLinkMenuUrl(String addLinkCode) {
        String result = "";
        if (TextUtils.isEmpty(addLinkCode)) {
            return result;
        }
        for (int i = 0; i < sListAdd.size(); i++) {
            NavItemRespEntity entity = sListAdd.get(i);
            if (addLinkCode.equals(entity.getCode())) {
                result = entity.getUrl();
                break;
            }
        }

        // 是否需要加上域名
        result = result.startsWith("http") ? result : ProjectConstants.Url.URL_HOST.concat(result);
        return result;
    }
}
