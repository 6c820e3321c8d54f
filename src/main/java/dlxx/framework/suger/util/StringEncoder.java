package dlxx.framework.suger.util;

/**
 * 字符串加解密算法模型
 */
public abstract interface StringEncoder {
	/**
	 * 加密明文
	 */
	public abstract String encode(String content);

	/**
	 * 解密密文
	 */
	public abstract String decode(String cipherText);
}
