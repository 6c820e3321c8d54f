/*
 * Static helpers over the DBManager singleton for three provider tables: the last-login account,
 * per-user config rows and messages. getConfig lazily creates a device config row under the user
 * id "*device_config*", seeding it from the first stored config or a blank model. It then reads
 * the row back through getConfigByUserId. Message helpers insert, list, delete and set read state,
 * matching rows by msg_id or by the local _id.
 */
package dlxx.framework.suger.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.manager.DBManager;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.mode.Model;
import dlxx.xmpp.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUtils {
	private static final String TAG = "SQLiteUtils";

	/**
	 * Returns the first row of the select, or null when the table is empty; no sort order is
	 * passed.
	 */
	public static AccountModel getLastLoginAccounts() {
		List<Model> lastAccounts = DBManager.getInstance().select(
				AppDbProdiver.AccountsColumns.CONTENT_URI, null, null, null,
				AccountModel.class);
		AccountModel account = null;
		if (lastAccounts.size() > 0) {
			account = (AccountModel) lastAccounts.get(0);
		}
		return account;
	}

	public static void setLastLoginAccount(AccountModel model) {
		// Old account rows are deleted before the insert so the next getLastLoginAccounts finds
		// this model. A null model throws NullPointerException on the log line after that delete
		// has already run.
		deleteAccount();
		Log.e(TAG, "setLastLoginAccount() AccountModel=" + model.toString());
		DBManager.getInstance().insert(AppDbProdiver.AccountsColumns.CONTENT_URI, model);
	}

	/**
	 * True only while the config table has no rows; once getConfig has created the device config
	 * row, this returns false.
	 */
	public static boolean isFirstOpen() {
		List<Model> config = DBManager.getInstance().select(
				AppDbProdiver.ConfigColumns.CONTENT_URI, ConfigModel.class);
		return config.size() == 0;
	}

	public static void deleteAccount() {
		DBManager.getInstance().delete(AppDbProdiver.AccountsColumns.CONTENT_URI);
	}

	public static ConfigModel getConfig() {
		ConfigModel apkConfig = getConfigByUserId("*device_config*");
		if (apkConfig == null) {
			Logger.w(TAG, "apkConfig is null");
			List<Model> items = DBManager.getInstance().select(
					AppDbProdiver.ConfigColumns.CONTENT_URI, ConfigModel.class);
			// reuse the first stored config as the base of the device config
			if (items.size() > 0) {
				apkConfig = (ConfigModel) items.get(0);
			} else {
				apkConfig = new ConfigModel();
			}
			// _id is cleared so the copied source row's key is not carried into the new row.
			apkConfig._id = null;
			apkConfig.user_id = "*device_config*";
			// Each newly created device config gets auto-login off and the bundled asset page
			// values below.
			apkConfig.auto_login = 0;

			apkConfig.html_address = "file:///android_asset/news_0603/index.html";
			apkConfig.html_code = "news_0603";
			apkConfig.html_id = "11103817";
			apkConfig.html_version = "0.3";
			insertConfig(apkConfig);
			// Read back, so the returned model carries the new row's _id for later updates.
			apkConfig = getConfigByUserId("*device_config*");
		}

		return apkConfig;
	}

	/**
	 * Returns the first row whose user_id matches, or null for a null or empty id or when no row
	 * matches.
	 */
	public static ConfigModel getConfigByUserId(String userId) {
		if (userId != null) {
			List<Model> configs = DBManager.getInstance().select(
					AppDbProdiver.ConfigColumns.CONTENT_URI, "user_id = ?",
					new String[] { userId }, ConfigModel.class);
			if (configs.size() == 0 || TextUtils.isEmpty(userId)) {
				Logger.w(TAG, "config list size is 0 or userid is null");
				return null;
			} else {
				return (ConfigModel) configs.get(0);
			}
		}
		return null;
	}

	/**
	 * A null config is ignored; no selection is passed, so row matching is left to DBManager.
	 */
	public static void updateConfig(ConfigModel config) {
		if (config != null) {
			DBManager.getInstance().update(AppDbProdiver.ConfigColumns.CONTENT_URI, config);
		}
	}

	public static void insertConfig(ConfigModel config) {
		if (config != null) {
			DBManager.getInstance().insert(AppDbProdiver.ConfigColumns.CONTENT_URI, config);
		}
	}

	/**
	 * Loads the device config through getConfig, which may create it, writes it back through
	 * updateConfig, and returns true in every case.
	 */
	public static boolean changeNeverPromptUpdate(int never_prompt_update) {
		ConfigModel config = SQLiteUtils.getConfig();
		SQLiteUtils.updateConfig(config);
		return true;
	}

	public static List<Model> getNoticeList() {
		List<Model> noticeList = DBManager.getInstance().select(
				AppDbProdiver.MessagesColumns.CONTENT_URI, MessageModel.class);
		return noticeList;
	}

	/**
	 * Returns DBManager's insert result for the whole list in one call.
	 */
	public static boolean insertNoticeToDB(ArrayList<Model> noticeList) {
		return DBManager.getInstance().insert(AppDbProdiver.MessagesColumns.CONTENT_URI,
				noticeList);
	}

	/**
	 * 更新当前NoticeModel readFlag状态
	 */
	public static void updateNoticeReadState(Object obj) {
		// Throws ClassCastException if obj is not a MessageModel; the update targets rows with the
		// model's msg_id.
		MessageModel nitem = (MessageModel) obj;
		DBManager.getInstance().update(AppDbProdiver.MessagesColumns.CONTENT_URI, nitem,
				"msg_id = ?",
				new String[] { String.valueOf(nitem.msg_id) });
	}

	/**
	 * Only the read column is put into the ContentValues, so other columns of the matching rows
	 * keep their values.
	 */
	public static void updateNoticeReadState(String msg_id, boolean isRead) {
		ContentValues cv = new ContentValues();
		cv.put(AppDbProdiver.MessagesColumns.READ, isRead);
		DBManager.getInstance().update(AppDbProdiver.MessagesColumns.CONTENT_URI, cv,
				AppDbProdiver.MessagesColumns.MSG_ID + "=?", new String[] { msg_id });
	}

	/**
	 * 清除通知列表缓存
	 */
	public static void deleteNoticeAll() {
		Logger.d("delete", "-------deleteNoticeAll-------------");
		DBManager.getInstance().delete(AppDbProdiver.MessagesColumns.CONTENT_URI, null, null);
	}

	public static Cursor queryUnReadNoticeList() {
		// No selection is passed, so every message row comes back, sorted by read ascending and
		// then timestamp descending. The caller owns the Cursor and must close it.
		return DBManager.getInstance().query(AppDbProdiver.MessagesColumns.CONTENT_URI, null,
				null, null,
				"read,timestamp DESC");
	}
	
	public static void deleteMessage(MessageModel model) {
        // Matches on the local _id key, unlike the read-state updates, which match msg_id.
        DBManager.getInstance().delete(AppDbProdiver.MessagesColumns.CONTENT_URI, "_id=?",
                new String[] {
                        model._id
                });
    }
	
	/**
	 * True when at least one stored message has this msg_id.
	 */
	public static boolean findMessageByMsgId(String msg_id) {
        List<Model> messageModels = DBManager.getInstance().select(
        		AppDbProdiver.MessagesColumns.CONTENT_URI,
                "msg_id=?",
                new String[] {
                        msg_id
                }, MessageModel.class);
        return messageModels.size() > 0; 
    }
}
