/*
 * Combines Volley's string-response and error callbacks so one object receives both outcomes.
 */
package io.xlink.otautil;

import com.android.volley.Response;

public interface VolleyListener extends Response.ErrorListener,Response.Listener<String> {

	
}
