/*
 * Listener for resumable transfers that adds progress reports to the success and fail callbacks.
 */
package dlxx.framework.suger.manager.Translate.Listener;

public interface BreakListener extends  NormalListener{
	
	/*第1个参数：传输类型
	*  第2个参数：文件大小
	*  第3个参数：传到哪个位置
	*  第4个参数：传输速度
	*  第5个参数：预计传输时间
	 */
	public void onprogress(double type,double totalSize,double currentSize,double speed,double totalTime);

}
