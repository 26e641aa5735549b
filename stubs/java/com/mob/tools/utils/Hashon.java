/* Stand-in for the MobSDK tools JSON helper: JSON text to and from HashMap/ArrayList trees (org.json underneath). */
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Hashon {

	/** The object in json as a map, or null when json is no JSON object. */
	public HashMap<String, Object> fromJson(String json) {
		try {
			return (HashMap<String, Object>) toJava(new JSONObject(json));
		} catch (Throwable t) {
			return null;
		}
	}

	/** The map as JSON text; nested maps, collections and arrays become objects and arrays. */
	public String toJson(Map<String, ?> map) {
		return new JSONObject(map).toString();
	}

	private static Object toJava(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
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
