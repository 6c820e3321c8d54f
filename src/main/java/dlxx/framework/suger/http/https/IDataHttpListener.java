package dlxx.framework.suger.http.https;

import java.io.InputStream;

import org.apache.http.Header;

/**
 *  <p>
 * 发送http的post请求后，根据回应状态交给不同的状态处理
 */
public interface IDataHttpListener {
	
	
	/**
	 * 接收http的头后
	 * @param headers
	 */
	public void onReceiveHeaders(Header[] headers);
	
	
	
	/**
	 * 使用此接口处理返回的结果
	 * @param obj  返回的是json的解析后的对象
	 */
	public void onReceiveData(Object obj);
	
	
	/**
	 * 使用此接口处理返回的结果
	 * @param is 输入流 接收文件等数据时使用此接口直接处理流
	 */
	public void onReceiveStream(InputStream is);
	
	/**
	 * 发生错误后回调
	 * @param errCode
	 * @param stateMsg
	 */
	public void onReceiveError(int errCode, String stateMsg);
	
	/**
	 * 网络未连接时回调
	 * @param errCode
	 * @param stateMsg
	 */
	public void onNetNotConnected(int errCode, String stateMsg);


}
