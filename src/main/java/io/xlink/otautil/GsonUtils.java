package io.xlink.otautil;

import com.google.gson.Gson;

/**
 * Turns a JSON reply into a bean with Gson.
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T parseJSON(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
