/*
 * On each broadcast, computes the current NetMobileType once through the shared DLPhoneManager and
 * passes that same value to each registered listener in list order. The intent's contents are
 * never read.
 */
package dlxx.framework.suger.manager.NetWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 内置网络监听，当网络状态发生变化时会自动通知
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DLPhoneManager.NetMobileType mNetMobileType = DLPhoneManager.getInstance(context).getInternetState();
        int count = DLPhoneManager.getInstance(context).getListener().size();
        //处理接收到的网络广播
        for(int i = 0 ; i < count ; i++){
            DLPhoneManager.getInstance(context).getListener().get(i).getState(mNetMobileType);
        }
    }
}
