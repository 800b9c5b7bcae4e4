package io.xlink.leedarson.utils;

/**
 * The app's helpers: msg ids, byte and hex conversions, bit helpers, string helpers, and the UI
 * helpers (tips, keyboard, sizes, QR codes, language).
 */
public class XlinkUtils {

	// ---- bytes and strings ----

	// ---- UI ----
}
