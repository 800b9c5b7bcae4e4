/*
 * Reports on the device's active network through ConnectivityManager: whether one is available,
 * and whether it is Wi-Fi or mobile data. Both type checks call isConnected first, so they read
 * the type only after a non-null, available NetworkInfo has been seen.
 */
package io.xlink.otautil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
	
	/*
	 * 判断是否是wifi连接
	 */
	public static boolean isWIFI(final Context mContext){
		boolean result= false;
		// Without this guard getActiveNetworkInfo can return null when there is no network, and
		// getType would then throw.
		if(isConnected(mContext)){
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			int nType =activeNetInfo.getType();
			if (ConnectivityManager.TYPE_WIFI==nType) {
				result = true;
			}
		}
		return result;
	}
	/*
	 * 判断是否是手机网络 连接
	 */
	public static boolean isMobile(final Context mContext){
		boolean result= false;
		if(isConnected(mContext)){
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			int nType =activeNetInfo.getType();
			if (ConnectivityManager.TYPE_MOBILE==nType) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isConnected(final Context mContext){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as not connected; otherwise the
		// result is whatever isAvailable reports.
		return activeNetInfo==null?false:activeNetInfo.isAvailable();
	}
}
