package com.mob.tools.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** Stand-in for the maker's JSON tool, over org.json. */
public class Hashon {
	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/** Nested objects become HashMaps and arrays ArrayLists. Text that is not JSON gives an empty map. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> fromJson(String json) {
		try {
			return (HashMap<String, Object>) toJava(new JSONObject(json));
		} catch (Throwable t) {
			Log.w("Hashon", t);
			return new HashMap<String, Object>();
		}
	}

	private Object toJava(Object value) throws Throwable {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
