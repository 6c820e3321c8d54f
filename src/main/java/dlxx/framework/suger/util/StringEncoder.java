package dlxx.framework.suger.util;

/**
 * 字符串加解密算法模型
 */
public interface StringEncoder {
	/**
	 * 加密明文
	 */
	public String encode(String content);

	/**
	 * 解密密文
	 */
	public String decode(String cipherText);
}
