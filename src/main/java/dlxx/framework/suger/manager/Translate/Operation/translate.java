/*
 * Base for transfer operations: callers set the URL, the local file and the break listener, then
 * call start, which hands off to the subclass's startChild; cancel is left entirely to subclasses.
 */
package dlxx.framework.suger.manager.Translate.Operation;

import dlxx.framework.suger.manager.Translate.Listener.BreakListener;
import dlxx.framework.suger.manager.Translate.Listener.NormalListener;

/**
 * 传输操作的基类：设置地址、本地文件和监听后调用start
 */
public abstract class translate {

	String url;
	String Desfile;
	BreakListener mBreakListener;
	NormalListener mNormalListener;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDesfile(String desfile) {
		this.Desfile = desfile;
	}

	public void setListener(BreakListener listener) {
		this.mBreakListener = listener;
	}

	/**
	 * 开始传输；返回null表示已开始，否则为提示信息
	 */
	public String start() {
		// Returns exactly what startChild returns, so the null-means-started contract rests on
		// each subclass.
		return startChild();
	}

	protected abstract String startChild();

	public abstract void cancel();
}
