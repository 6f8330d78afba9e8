/*
 * Keeps one shared static list of navigation entries parsed from the "order" array of a JSON
 * reply. init fills the list, and isOrderEnable and obtainAllLink read it afterwards, so both see
 * an empty list until init has parsed a non-empty array.
 */
package com.tordarex.utils;

import android.text.TextUtils;

import com.tordarex.entity.NavItemRespEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderLinkUtils {

	private static List<NavItemRespEntity> sListOrder;

	static {
		sListOrder = new ArrayList<NavItemRespEntity>();
	}

	public static void init(String responseStr) {
		if (TextUtils.isEmpty(responseStr)) {
			return;
		}
		try {
			JSONObject jsonRespons = new JSONObject(responseStr);
			// The array arrives as a string; a missing key gives "", which makes JSONArray throw,
			// and the catch then leaves the old list untouched.
			JSONArray jsonArray = new JSONArray(jsonRespons.optString("order"));
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			}
			// Clearing only after a non-empty array has parsed keeps the previous entries when a
			// reply has none.
			sListOrder.clear();

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject obj = jsonArray.optJSONObject(i);

				NavItemRespEntity entity = new NavItemRespEntity();
				entity.setName(obj.optString("Name"));
				entity.setUrl(obj.optString("Url"));
				entity.setCode(obj.optString("Code"));

				sListOrder.add(entity);
			}
		} catch (Exception e) {
		}
	}

	public static boolean isOrderEnable() {
		return sListOrder.size() != 0;
	}

	public static List<NavItemRespEntity> obtainAllLink() {
		return sListOrder;
	}
}
