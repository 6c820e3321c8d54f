/*
 * encrypt builds the key through keySpec, encrypts the UTF-8 bytes of plain in one doFinal call
 * and returns Base64. Any failure is printed and yields null.
 */
package dlxx.framework.suger.manager.Cryptography;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding；密钥取口令的UTF-8字节，补零或截断到16字节；密文为Base64（不换行）
 */
public class AES {

	public static String encrypt(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) {
		// Key abc gives 3 bytes plus 13 zero bytes, while a 20-byte key keeps its first 16, so the
		// key is always 128 bits.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}
}
