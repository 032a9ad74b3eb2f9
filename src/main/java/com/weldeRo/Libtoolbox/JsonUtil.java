/*
 * Converts between org.json values, JSON strings and Java objects with Gson, creating a new Gson
 * for each call.
 */
package com.weldeRo.Libtoolbox;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static <T> T jsonToObject(JSONObject resJson, Class<T> pojoCalss)
			throws JSONException {
		Gson gson = new Gson();
		return gson.fromJson(resJson.toString(), pojoCalss);
	}
	public static <T> T jsonToObject(String resJson, Class<T> pojoCalss)
			throws JSONException {
		Gson gson = new Gson();
		return gson.fromJson(resJson, pojoCalss);
	}
	public static String ObjectToJson(Object object) throws JSONException {
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	/**
	 * Converts each array element in order. An empty array yields an empty list, and an element
	 * that is not an object makes getJSONObject throw JSONException.
	 */
	@SuppressWarnings("rawtypes")
	public static List jsonToList(JSONArray jsonArray, Class pojoClass)
			throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Object pojoValue = JsonUtil.jsonToObject(jsonObject, pojoClass);
			list.add(pojoValue);
		}
		return list;
	}
}
