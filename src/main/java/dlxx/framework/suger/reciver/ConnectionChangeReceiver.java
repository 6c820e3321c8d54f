/*
 * Keeps the shared network flag in step with connectivity broadcasts and drives the XMPP link from
 * it. On a connectivity action it queries the active network. When the result differs from the
 * cached flag, it updates the flag and then starts a connection if the network came up or clears
 * the connection if it went down. Every call, changed or not, then sends an internal net-change
 * broadcast through the application context.
 */
package dlxx.framework.suger.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dlxx.framework.suger.manager.Xmpp.XmppConnectionManager;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.XmppUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	public static final String TAG = "ConnectionChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.e(TAG, "ConnectionChangeReceiver onReceive:"
				+ intent.getAction());
		boolean isNetConnected = false;
		String action = intent.getAction();
		// Starting from the cached value means any other action leaves the flag unchanged, so it
		// neither connects nor clears.
		isNetConnected = FusionField.isNetworkConnected;
		Logger.e(TAG, "Old FusionField.isNetworkConntected : "
				+ isNetConnected);

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				isNetConnected = info.isConnected();
			} else {
				isNetConnected = false;
			}
		}

		Logger.e("xmpp", "ConnectionChangeReceiver isNetworkConnected="
				+ isNetConnected);
		Logger.e(TAG, " New FusionField.isNetworkConntected :"
				+ isNetConnected);
		if (isNetConnected != FusionField.isNetworkConnected) {
			FusionField.isNetworkConnected = isNetConnected;

			if (isNetConnected) {
				XmppUtil.connectToXmppServer(null, null);
			} else {
				XmppConnectionManager.getInstance().clearConn();
			}
		}

		Intent intentTemp = new Intent();
		intentTemp.setAction("dlxx.framework.net.change");
		FusionField.mAppContext.sendBroadcast(intentTemp);

		Logger.i(TAG, "end ConnectionChangeReceiver onReceive:"
				+ intentTemp.getAction());

	}

	
	/**
	 * Filter for registering this receiver in code so that it hears connectivity changes only.
	 */
	public static IntentFilter getIntentFilter(){
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    return filter;
	}
}
