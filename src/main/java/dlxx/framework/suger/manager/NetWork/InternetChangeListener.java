/*
 * Callback that receives the connectivity type computed for each network-change broadcast.
 */
package dlxx.framework.suger.manager.NetWork;

public interface InternetChangeListener
	{
		DLPhoneManager.NetMobileType getState(DLPhoneManager.NetMobileType type);
	};
