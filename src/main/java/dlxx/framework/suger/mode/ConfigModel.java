/*
 * Holds the app's configuration row: the user, update and version information, the auto-login and
 * download flags, and the HTML app update fields. reflectFromCursor reads them from the current
 * cursor row, and getContentValues writes them back. Several field names differ from their column
 * names.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

public class ConfigModel extends Model {

    /**
     * Like the other String fields here, this defaults to an empty string, so a new model writes
     * empty strings rather than leaving the columns out.
     */
    public String user_id = "";

	public int last_version_code;
	public String latest_version = "";
	// 记录最后一次更新URL
	public String update_url = "";
    // 更新内容
	public String update_content = "";
	
	// 记录最后一次版本名
	public String last_version_name = "";
	public int auto_login;
	public int is_downloading;
	public int is_update;

	/**
	 * lock_screen_flag is not read in reflectFromCursor or written in getContentValues.
	 */
	public int lock_screen_flag;
	
	// HTML应用自更新
	public String html_version = "";
	public String html_code = "";
	public String html_id = "";
	public String html_address = "";
	public String html_downloadid = "";
	
	@Override
	public void reflectFromCursor(Cursor cursor) {
		_id = cursor.getString(cursor.getColumnIndex("_id"));
		user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		last_version_code = cursor.getInt(cursor.getColumnIndex("last_version_code"));
		latest_version = cursor.getString(cursor.getColumnIndex("latest_version"));
		update_url = cursor.getString(cursor.getColumnIndex("update_url"));
		update_content = cursor.getString(cursor.getColumnIndex("update_content"));
		auto_login = cursor.getInt(cursor.getColumnIndex("auto_login"));
		is_downloading = cursor.getInt(cursor.getColumnIndex("is_downloading"));
		last_version_name = cursor.getString(cursor.getColumnIndex("last_version_name"));
		is_update = cursor.getInt(cursor.getColumnIndex("is_update"));
		html_version = cursor.getString(cursor.getColumnIndex("html_version"));
		// Three HTML fields map to differently named columns: html_id to html_app_id, html_code to
		// html_app_code, and html_address to html_app_address.
		html_id = cursor.getString(cursor.getColumnIndex("html_app_id"));
		html_code = cursor.getString(cursor.getColumnIndex("html_app_code"));
		html_address = cursor.getString(cursor.getColumnIndex("html_app_address"));
		html_downloadid = cursor.getString(cursor.getColumnIndex("html_downloadid"));
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        if(_id != null)
        	values.put("_id", _id);
        if(user_id != null)
        	values.put("user_id", user_id);
		
		// The int fields are always written; an unset model writes 0.
		values.put("last_version_code", last_version_code);
        if(latest_version != null)
        	values.put("latest_version", latest_version);
        if(update_url != null)
        	values.put("update_url", update_url);
        if(update_content != null)
        	values.put("update_content", update_content);
        
        if(last_version_name != null)
        	values.put("last_version_name", last_version_name);
        
        values.put("auto_login", auto_login);
        values.put("is_downloading", is_downloading);
        values.put("is_update", is_update);
        
        // The HTML fields are written with no null check, so a null value read from the cursor is
        // written back as NULL.
        values.put("html_version", html_version);
        values.put("html_app_id", html_id);
        values.put("html_app_code", html_code);
        values.put("html_app_address", html_address);
        values.put("html_downloadid", html_downloadid);

		return values;
	}

}
