/*
 * Maps one app record between an SQLite cursor row and ContentValues, with equality based on
 * app_id. reflectFromCursor copies columns into fields by column name, and getContentValues writes
 * them back. appCode and totalStars take part in neither direction, and the id field inherited
 * from Model is not touched.
 */
package dlxx.framework.suger.http.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AppModel extends Model {
	public String app_id = "";
	public String app_name;
	public String icon;
	public String category;
	public String user_id;
	public String version;
	public String descrip;
	public int state;
	public int type;
	public String hash;
	public String local_path;
	public String update_url;
	public int need_login;
	public long download_id;
	public String size;
	public int isnormal;
	public String version_name;
	public String package_name;
	public String mimeType;
	
	public int totalStars;
	
	public String issg;
	public String pro_code;
	public String appCode;
	
	
	/**
	 * Each column is looked up by name, so the cursor must project every column read here; the
	 * mime_type column fills the mimeType field.
	 */
	public void reflectFromCursor(Cursor c) {
		_id = c.getString(c.getColumnIndex("_id"));
		app_id = c.getString(c.getColumnIndex("app_id"));
		app_name = c.getString(c.getColumnIndex("app_name"));
		icon = c.getString(c.getColumnIndex("icon"));
		category = c.getString(c.getColumnIndex("category"));
		user_id = c.getString(c.getColumnIndex("user_id"));
		version = c.getString(c.getColumnIndex("version"));
		descrip = c.getString(c.getColumnIndex("descrip"));
		state = c.getInt(c.getColumnIndex("state"));
		type = c.getInt(c.getColumnIndex("type")) ;
		hash = c.getString(c.getColumnIndex("hash"));
		local_path = c.getString(c.getColumnIndex("local_path"));
		update_url = c.getString(c.getColumnIndex("update_url"));
		need_login = c.getInt(c.getColumnIndex("need_login"));
		download_id = c.getLong(c.getColumnIndex("download_id"));
		size = c.getString(c.getColumnIndex("size"));
		isnormal = c.getInt(c.getColumnIndex("isnormal"));
		version_name = c.getString(c.getColumnIndex("version_name"));
		package_name = c.getString(c.getColumnIndex("package_name"));
		mimeType = c.getString(c.getColumnIndex("mime_type"));
		issg = c.getString(c.getColumnIndex("issg"));
		pro_code = c.getString(c.getColumnIndex("pro_code"));
	}

	public boolean equals(Object obj) {
		// Two models are equal only when their app_id values match. With a null app_id, an
		// instance equals only itself, and hashCode then returns 0, which stays consistent with
		// equals.
		return (this == obj) || ((obj instanceof AppModel) && this.app_id != null && this.app_id.equals(((AppModel) obj).app_id));
	}

	public int hashCode() {
		return app_id == null ? 0 : app_id.hashCode();
	}

	/**
	 * Null strings are skipped, so their keys are absent and an SQLite update with these values
	 * leaves those columns as they are. The primitive fields, size and version_name are always
	 * put, even when those strings are null.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		if (_id != null)
			values.put("_id", _id);
		if (app_id != null)
			values.put("app_id", app_id);
		if (app_name != null)
			values.put("app_name", app_name);
		if (icon != null)
			values.put("icon", icon);
		if (category != null)
			values.put("category", category);
		if (user_id != null)
			values.put("user_id", user_id);
		if (version != null)
			values.put("version", version);
		if (descrip != null)
			values.put("descrip", descrip);
		values.put("state", state);
		values.put("type", type);
		if (hash != null)
			values.put("hash", hash);
		if (local_path != null)
			values.put("local_path", local_path);
		if (update_url != null)
			values.put("update_url", update_url);
		values.put("need_login", need_login);
		values.put("download_id", download_id);
		values.put("size", size);
		values.put("isnormal", isnormal);
		values.put("version_name", version_name);
		if (package_name != null)
			values.put("package_name", package_name);
		if (mimeType != null)
			values.put("mime_type", mimeType);
		if (issg!= null)
			values.put("issg", issg);
		if (pro_code!= null)
			values.put("pro_code", pro_code);
		return values;
	}
}
