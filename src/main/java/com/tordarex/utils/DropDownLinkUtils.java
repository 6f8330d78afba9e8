/*
 * Resolves a key to a list of nav entries taken from the current user's nav JSON. The value under
 * that key is parsed as an array, and each object becomes an entity with its Name, Url and Code. A
 * non-null list is always returned: it is empty for an empty or missing key, and holds whatever
 * was read before the point where parsing failed.
 */
package com.tordarex.utils;

import android.text.TextUtils;

import com.tordarex.data.CurrentUser;
import com.tordarex.entity.NavItemRespEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉链接工具类
 */
public class DropDownLinkUtils {

    /**
     * 根据Key获取下拉链接集合
     * 
     * @param value Key值
     */
    public static List<NavItemRespEntity> obtainDropDownItems(String value) {
        List<NavItemRespEntity> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        try {
            // The nav JSON comes from CurrentUser and is parsed again on every call; nothing is
            // cached.
            JSONObject jsonRespons = new JSONObject(CurrentUser.getsInstance().obtainUserNavInfo());
            JSONArray jsonArray = new JSONArray(jsonRespons.optString(value));
            if (null == jsonArray || 0 == jsonArray.length()) {
                return list;
            }

            // Entities are added in array order; an exception mid-loop keeps those already added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                NavItemRespEntity entity = new NavItemRespEntity();
                entity.setName(obj.optString("Name"));
                entity.setUrl(obj.optString("Url"));
                entity.setCode(obj.optString("Code"));
                list.add(entity);
            }
        } catch (Exception e) {
        }

        return list;
    }
}
