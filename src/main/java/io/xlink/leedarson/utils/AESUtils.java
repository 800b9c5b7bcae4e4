/*
 * Encrypts gateway packets with AES/ECB without cipher padding: encrypt zero-fills the data to a
 * multiple of 16 bytes itself. Both methods log any failure, such as a key that isn't 16, 24 or 32
 * bytes, and return null.
 */
package io.xlink.leedarson.utils;

import io.xlink.wifi.sdk.util.MyLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关协议的AES加解密：AES/ECB，包体不足16字节整数倍时末尾补0。<br/>
 * 登录包用MyApp.randomKey，登录后发送用MyApp.CommKey，接收用MyApp.CommKeyRevc。
 */
public class AESUtils {
	private static final String TAG = "AESUtils";

	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			// E.g. 20 bytes become 32 (12 zeros added), 16 stay 16, and empty data gives an empty
			// result.
			byte[] padded = new byte[(data.length + 15) / 16 * 16];
			System.arraycopy(data, 0, padded, 0, data.length);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(padded);
		} catch (Exception e) {
			MyLog.e(TAG, "encrypt error: " + e);
			return null;
		}
	}

	/**
	 * @return 解密后的数据（含末尾补的0），数据或密钥不对时返回null
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			// Data whose length isn't a multiple of 16 makes doFinal throw, so null is returned.
			return cipher.doFinal(data);
		} catch (Exception e) {
			MyLog.e(TAG, "decrypt error: " + e);
			return null;
		}
	}
}
