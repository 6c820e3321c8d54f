package dlxx.framework.suger.http.https;

/**
 * http的消息常量 <p>
 * 约定http请求返回的消息类型，客户端以该类型判定返回的错误类型
 */
public class HttpMsg {
	/**
	 * 网络错误
	 */
	public static final int ERROR_NETWORK = 1;
	
	
	/**
	 * http返回码错误
	 */
	public static final int ERROR_BAD_RESPONSE_CODE = 2;
	
	
	/**
	 * 请求参数错误
	 */
	public static final int ERROR_BAD_PARA = 3;
	
	/**
	 * 响应数据错误
	 */
	public static final int ERROR_BAD_RESPONSE = 4;
	
	/**
	 * 错误的响应协议
	 */
	public static final int ERROR_BAD_PROTOCOL = 5;
}
