/*
 * Static helpers that compute digests by handing the input to the MD5, Sha and SM3 classes of this
 * package. The MD5 and SM3 wrappers catch IOException, print the stack trace and return null
 * instead of throwing, so callers must check the result for null.
 */
package dlxx.framework.suger.manager.Cryptography;

import java.io.File;
import java.io.IOException;

public class Hash {


    public static String md5sum(File file) {
        String filemd5 = null;
        try {
            filemd5 = MD5.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filemd5;
    }


    /**
     * 获取SHA-1摘要值
     */
    public static String sha1sum(String input) {
        // Only the algorithm name passed to Sha.Encrypt differs between the three SHA wrappers.
        return Sha.Encrypt(input, "SHA-1");
    }


    /**
     * 摘要
     */
    public static String sha256sum(String input) {
        return Sha.Encrypt(input, "SHA-256");
    }

    /**
     * 摘要
     */
    public static String sha512sum(String input) {
        return Sha.Encrypt(input, "SHA-512");
    }


    /**
     * SM3摘要计算
     */
    public static byte[] sm3sum(byte[] input) {
        byte[] message = null;
        try {
            message = SM3.hash(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

}
