/*
 * Hashes the UTF-8 bytes of input with the named MessageDigest algorithm and hex-encodes the
 * result through MD5.toHex. Failures, a null input included, are printed and return null.
 */
package dlxx.framework.suger.manager.Cryptography;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA系列摘要，algorithm如"SHA-1"、"SHA-256"；不支持的算法返回null
 */
public class Sha {

	public static String Encrypt(String input, String algorithm) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return MD5.toHex(md.digest(input.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
