/*
 * Lazily created single instance that hands out the local config row; it holds no state of its own
 * and delegates every read to SQLiteUtils.getConfig.
 */
package dlxx.framework.suger.manager.Login;

import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.util.SQLiteUtils;

/**
 * 配置管理：本机配置行
 */
public class SettingManager {

    private static SettingManager settingManager;

    public static SettingManager getInstance() {
        if (settingManager == null)
            settingManager = new SettingManager();
        return settingManager;
    }

    public ConfigModel getConfigModel() {
        return SQLiteUtils.getConfig();
    }
}
