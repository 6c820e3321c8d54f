/*
 * Runs the lock-status check and applies its answer. checkLockStatus sends a CheckLockStatus
 * request. When the returned code marks the device locked or unlocked, it sets the lock flag in
 * the shared config model and the static FusionField.lockStatus to the same value. It then
 * broadcasts an intent with the isLockMobile extra through the application context. Errors, a lost
 * network and any other code are only logged and change nothing. getInstance lazily creates one
 * shared instance.
 */
package dlxx.framework.suger.manager.Login;

import android.content.Intent;

import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import java.io.InputStream;

import org.apache.http.Header;

public class CheckLockStatusManager {

    private static final String TAG = "DLCheckLockStatusManager";
    private static CheckLockStatusManager checkLockStatusManager;

    private CheckLockStatusManager() {

    }

    public static CheckLockStatusManager getInstance() {
        if (checkLockStatusManager == null)
            checkLockStatusManager = new CheckLockStatusManager();
        return checkLockStatusManager;
    }

    public void checkLockStatus() {
        CheckLockStatus checkLockStatus = new CheckLockStatus();
        Logger.e(TAG, "checkLockStatus........");
        checkLockStatus.sendJsonRequest(new IDataHttpListener() {

            @Override
            public void onReceiveHeaders(Header[] headers) {

            }

            @Override
            public void onReceiveError(int errorCode, String errorMsg) {
                Logger.e(TAG, "onReceiveError() errorCode=" + errorCode);
                Logger.e(TAG, "onReceiveError() errorMsg=" + errorMsg);

            }

            @Override
            public void onReceiveData(Object responseObj) {
                // Comes from CheckLockStatus.transferDataStr and is null for an unparsable reply.
                // The equals calls are made on the literals, so a null code matches neither
                // branch.
                String code = (String) responseObj;
                Logger.e(TAG, "checkLockStatus code=" + code);
                // 获取配置信息.
                ConfigModel configModel = SettingManager.getInstance().getConfigModel();
                // Built before the code is checked, but sent only in the two matched branches.
                Intent mIntent = new Intent();
                mIntent.setAction("com.dlxx.mam.external.action.SHOW_LOCK_MOBILE");
                if ("1000004".equals(code)) { // 服务已锁定
                    // Logs the old flag value before the next line overwrites it.
                    Logger.e(TAG, "checkLockStatus LOCK_STATUS lock_screen_flag=" + configModel.lock_screen_flag);
                    configModel.lock_screen_flag = 1;
                    FusionField.lockStatus = 1;
                    mIntent.putExtra("isLockMobile", true);
                    // Needs FusionField.mAppContext to be set before a reply arrives.
                    FusionField.mAppContext.sendBroadcast(mIntent);
                } else if ("000000".equals(code)) { // 服务未锁定
                    Logger.e(TAG, "checkLockStatus SUCCESS lock_screen_flag=" + configModel.lock_screen_flag);
                    configModel.lock_screen_flag = 0;
                    FusionField.lockStatus = 0;
                    mIntent.putExtra("isLockMobile", false);
                    FusionField.mAppContext.sendBroadcast(mIntent);
                }
            }

            @Override
            public void onNetNotConnected(int errorCode, String errorMsg) {
                Logger.e(TAG, "onNetNotConnected() errorCode=" + errorCode);
                Logger.e(TAG, "onNetNotConnected() errorMsg=" + errorMsg);
            }

            @Override
            public void onReceiveStream(InputStream result) {

            }
        });
    }

}
