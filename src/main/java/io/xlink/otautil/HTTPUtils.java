package io.xlink.otautil;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley GETs read as a String. One request queue serves the whole app; the answer reaches the
 * listener on the main thread.
 */
public class HTTPUtils {

	private static RequestQueue mRequestQueue;

	public static void get(Context context, String url, VolleyListener listener) {
		StringRequest request = new StringRequest(url, listener, listener);
		getQueue(context).add(request);
	}

	private static synchronized RequestQueue getQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}
}
