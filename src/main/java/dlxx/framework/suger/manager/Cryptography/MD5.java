/*
 * Computes MD5 of a string's UTF-8 bytes, or of a file's contents streamed in 8 KB chunks. Both
 * results are rendered by toHex, which Sha also reuses.
 */
package dlxx.framework.suger.manager.Cryptography;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，输出32位小写十六进制
 */
public class MD5 {

	public static String calMd5(String input) {
		// A null input gives null instead of an exception.
		if (input == null) {
			return null;
		}
		MessageDigest md = digest();
		return toHex(md.digest(input.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 读取失败时返回null
	 */
	public static String getMD5(File file) {
		try {
			return getFileMD5String(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md = digest();
		// The stream is opened before the try, so a missing file throws FileNotFoundException and
		// there is nothing to close.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two lowercase digits. Masking with 0xf drops sign extension, e.g.
			// byte -1 gives ff, not a negative digit.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is unexpected and is reported as
			// an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
