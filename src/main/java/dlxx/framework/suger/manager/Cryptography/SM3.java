/*
 * Hashes a byte array with the Bouncy Castle SM3 digest in a single update. A null array is
 * rejected with IOException rather than NullPointerException.
 */
package dlxx.framework.suger.manager.Cryptography;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.IOException;

/**
 * SM3摘要（32字节）
 */
public class SM3 {

	public static byte[] hash(byte[] input) throws IOException {
		if (input == null) {
			throw new IOException("input is null");
		}
		SM3Digest digest = new SM3Digest();
		digest.update(input, 0, input.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}
}
