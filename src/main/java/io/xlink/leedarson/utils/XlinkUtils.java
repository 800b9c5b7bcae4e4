/*
 * Static helpers used across the app, with no state between calls except the message counter. The
 * byte helpers are big-endian and pair up as inverses (intToByteArray/bytesToInt,
 * getHexBinString2/stringToByteArray), and the bit helpers count bit 0 as the lowest. The text and
 * UI helpers read resources, preferences and system services through MyApp.getApp(). showTips
 * hands the toast to the main thread, so tips can be shown from any thread.
 */
package io.xlink.leedarson.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The app's helpers: msg ids, byte and hex conversions, bit helpers, string helpers, and the UI
 * helpers (tips, keyboard, sizes, QR codes, language).
 */
public class XlinkUtils {

	// ---- bytes and strings ----
	private static int msgId = 0;

	/** 下一个消息id，1~0x7fffffff循环，不为0 */
	public static synchronized int getMsgId() {
		// At 0x7fffffff the increment wraps to Integer.MIN_VALUE, which the check turns back into
		// 1.
		msgId++;
		if (msgId <= 0) {
			msgId = 1;
		}
		return msgId;
	}

	/** 每字节两位十六进制，空格隔开，如 "7E 01 " */
	public static String getHexBinString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// %02X formats a byte as its unsigned value, so (byte) 0xFE gives "FE" and not a
			// sign-extended form.
			sb.append(String.format("%02X", b)).append(' ');
		}
		return sb.toString();
	}

	/** 每字节两位十六进制，不隔开，如 "7E01"；stringToByteArray 的逆 */
	public static String getHexBinString2(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** getHexBinString2 的逆："7E01" -> {0x7E, 0x01} */
	public static byte[] stringToByteArray(String hex) {
		// An odd-length string loses its last character, e.g. "7E0" gives one byte; a pair that
		// isn't hex throws NumberFormatException.
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}

	/** 字符串的字节（如Nest设备id作为设备地址） */
	public static byte[] stringTobyte(String str) {
		// Uses the platform default charset.
		return str.getBytes();
	}

	/** 补0的定长字段转成字符串，到第一个0为止 */
	public static String byteToString(byte[] bs) {
		int len = 0;
		// Stops at the first 0 byte or at the end of the array, so a field with no padding is read
		// whole; trim then drops the surrounding spaces.
		while (len < bs.length && bs[len] != 0) {
			len++;
		}
		return new String(bs, 0, len).trim();
	}

	/** 前4个字节，高位在前 */
	public static int bytesToInt(byte[] bs) {
		// Needs at least 4 bytes; masking each one with 0xff keeps sign extension out, e.g. {0x00,
		// 0x00, 0x01, 0xF4} gives 500.
		return ((bs[0] & 0xff) << 24) | ((bs[1] & 0xff) << 16) | ((bs[2] & 0xff) << 8) | (bs[3] & 0xff);
	}

	public static byte[] intToByteArray(int value) {
		// The inverse of bytesToInt: 500 gives {0x00, 0x00, 0x01, 0xF4}.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] shortToByteArray(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** 两个字节（高位在前）组成的无符号数 */
	public static int byteToShort(byte high, byte low) {
		// The result is always 0..65535, e.g. (0x01, 0xF4) gives 500 and (0xFF, 0xFF) gives 65535
		// rather than -1.
		return ((high & 0xff) << 8) | (low & 0xff);
	}

	/** 第index位（0为最低位）是否为1 */
	public static boolean readFlagsBit(byte flags, int index) {
		// The shift sign-extends a negative byte, but only the lowest bit of the result is tested,
		// so index 7 still reads the top bit; e.g. 0x05 has bits 0 and 2 set.
		return ((flags >> index) & 1) == 1;
	}

	/** 把第index位（0为最低位）置1或清0 */
	public static byte setByteBit(int index, byte flags, boolean isSet) {
		if (isSet) {
			// E.g. setByteBit(3, 0x01, true) gives 0x09, and setByteBit(0, 0x09, false) gives
			// 0x08.
			return (byte) (flags | (1 << index));
		}
		return (byte) (flags & ~(1 << index));
	}

	public static String getString(int resId) {
		return MyApp.getApp().getString(resId);
	}

	/** 星期位（第0位周一…第6位周日）转成文字，7天全选为"每天" */
	public static String weekToString(byte week) {
		String[] names = MyApp.getApp().getResources().getStringArray(R.array.week8_list);
		// Bit 7 is ignored. The array holds the every-day label at index 0 and the day labels from
		// index 1, so day bit i maps to names[i + 1]; e.g. 0x05 gives names[1] and names[3],
		// joined by a space.
		if ((week & 0x7f) == 0x7f) {
			return names[0];
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (readFlagsBit(week, i)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(names[i + 1]);
			}
		}
		return sb.toString();
	}

	/** 遥控器按键位（第i位对应第i个按键）转成文字 */
	public static String remoteToString(byte code) {
		String[] keys = MyApp.getApp().getResources().getStringArray(R.array.key_list);
		StringBuilder sb = new StringBuilder();
		// Only as many bits are read as there are key names, so higher bits are not shown.
		for (int i = 0; i < keys.length; i++) {
			if (readFlagsBit(code, i)) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(keys[i]);
			}
		}
		return sb.toString();
	}

	/** 32位大写十六进制的MD5 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// The 16-byte digest becomes 32 uppercase hex characters through getHexBinString2.
			return getHexBinString2(digest);
		} catch (Exception e) {
			// Java platforms are required to support both MD5 and UTF-8, so this is not expected
			// to be reached.
			throw new IllegalStateException(e);
		}
	}

	/** 是否含有中文字符 */
	public static boolean isChinese(String str) {
		if (str == null) {
			return false;
		}
		for (char c : str.toCharArray()) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
			// One character from any of these blocks is enough, so full-width Latin forms and CJK
			// punctuation count as well as ideographs.
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/** 按pattern（如"0.0"）格式化数值 */
	public static String getDecimalFormatString(String pattern, double value) {
		// A new DecimalFormat is made for each call, e.g. pattern "0.0" with 21.46 gives "21.5"
		// (HALF_EVEN rounding, with the default locale's decimal mark).
		return new DecimalFormat(pattern).format(value);
	}


	// ---- UI ----
	/** Deletes every database of the app (SettingFragment, after the gateway is reset). */
	public static void cleanDatabases(Context context) {
		// databaseList names every database of the context, so none of the app's local databases
		// remain afterwards.
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	public static void shortTips(String tips) {
		showTips(tips, Toast.LENGTH_SHORT);
	}

	public static void shortTips(int resId) {
		showTips(MyApp.getApp().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void longTips(String tips) {
		showTips(tips, Toast.LENGTH_LONG);
	}

	/** Toasts on the main thread, whichever thread asks (gateway replies come on others). */
	private static void showTips(final String tips, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApp.getApp(), tips, duration).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to
		// MyApp.mainHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MyApp.mainHandler.post(show);
		}
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Closes the keyboard of the window that view belongs to.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** value in the TypedValue unit (e.g. COMPLEX_UNIT_DIP) to pixels on this screen. */
	public static float applyDimension(int unit, float value) {
		// E.g. COMPLEX_UNIT_DIP with 10 on a density-2.0 screen gives 20 pixels.
		return TypedValue.applyDimension(unit, value, MyApp.getApp().getResources()
				.getDisplayMetrics());
	}

	/** Sizes a list inside a scroll view to the sum of its rows and dividers. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView and measured with measure(0, 0), which
			// is UNSPECIFIED in both directions.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 * 2 =
		// 124; an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * View holder lookup for adapters: the views of convertView found once are kept in a
	 * SparseArray set as its tag.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		// The tag is cast to SparseArray, so a view passed here must not have its tag used for
		// anything else.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View view = holder.get(id);
		if (view == null) {
			// A missing id is cached as null and looked up again on the next call, because
			// holder.get gives null in both cases.
			view = convertView.findViewById(id);
			holder.put(id, view);
		}
		return (T) view;
	}

	/** A black on white QR code of size x size pixels, or null if text can't be encoded. */
	public static Bitmap createQRCode(String text, int size) {
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// UTF-8, so text that isn't ASCII encodes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
					hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major: pixel (x, y) goes to index y * size + x, which is the layout
					// setPixels expects with stride size.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Switches the resources of context and of the whole app to locale; with isSave the choice
	 * is also kept under Constant.APP_LANGUAGE (empty for the phone's own language, which
	 * Locale.getDefault() keeps giving).
	 */
	public static void changeAppLanguage(Context context, Locale locale, boolean isSave) {
		// Both the given context's resources and the application's are updated, so strings loaded
		// through either one follow the new locale.
		for (Resources res : new Resources[] { context.getResources(),
				MyApp.getApp().getResources() }) {
			Configuration config = res.getConfiguration();
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		if (isSave) {
			// Stored in Locale.toString form, e.g. "zh_CN".
			SharedPreferencesUtil.keepShared(Constant.APP_LANGUAGE, locale.equals(Locale.getDefault()) ? "" : locale.toString());
		}
	}

	public static boolean checkEmail(String email) {
		return email != null
				&& email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Null when there is no ConnectivityManager or no active network; both callers then answer
		// false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = getActiveNetwork();
		// Only a connected Wi-Fi network counts; a connected mobile network gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
