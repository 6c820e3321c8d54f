/*
 * Callbacks that end a transfer: success gets the destination file path, fail gets an error
 * message.
 */
package dlxx.framework.suger.manager.Translate.Listener;

public interface NormalListener {

	public void success(String desFilePath);
	
	public void fail(String errorMsg);
	
}
