package dlxx.framework.suger.http.https;

import android.os.Handler;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * 发送http的post请求后，根据回应状态交给不同的状态处理，包括重定向的处理方法
 */
public interface IHttpListener {
	
	
	
	/**
	 * 收到服务器数据回应
	 * 
	 * @param handler
	 * @param data
	 * @param code 字符集
	 * @param is 输入流 接收文件等数据时使用此接口直接处理流
	 */
	public void onConnSuccess(Handler handler, byte[] data, String code, InputStream  is);

	/**
	 * 连接错误
	 * 
	 * @param handler
	 * @param errCode
	 * @param stateMsg
	 */
	public void onConnError(Handler handler, int errCode, String stateMsg);

	/**
	 * 收到重定向
	 * 
	 * @param handler
	 * @param url
	 */
	public void onRedirect(Handler handler, String url);
	
	public void onReceiveHeaders(Handler handler, Header[] headers);

}
