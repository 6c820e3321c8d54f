/*
 * Holds one row of the app table and converts it to and from ContentValues. Apps are identified by
 * app_id alone, through equals and hashCode, so lists and hash collections treat two models with
 * the same app_id as one app whatever their other fields. reflectFromCursor reads the current
 * cursor row, and getContentValues writes the fields back, skipping most null Strings.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

/***
 * 应用信息表
 */
public class AppModel extends Model{
	public int totalStars;
	/**
	 * Defaults to an empty string, so two new models that never get an app_id compare equal.
	 */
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
    public String size;
    public int need_login;
    public long download_id;
    public int isnormal ;
	public String version_name;
	public String package_name;
	public String mimeType;
	public String issg;
	public String pro_code;

	@Override
	public void reflectFromCursor(Cursor cursor) {
		// The cursor must be on a row and contain every column listed, including mime_type, which
		// fills mimeType.
		_id = cursor.getString(cursor.getColumnIndex("_id"));
		app_id = cursor.getString(cursor.getColumnIndex("app_id"));
		app_name = cursor.getString(cursor.getColumnIndex("app_name"));
		icon =cursor.getString(cursor.getColumnIndex("icon"));
		category = cursor.getString(cursor.getColumnIndex("category"));
		user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		version =cursor.getString(cursor.getColumnIndex("version"));
		descrip = cursor.getString(cursor.getColumnIndex("descrip"));
		state = cursor.getInt(cursor.getColumnIndex("state"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
		hash = cursor.getString(cursor.getColumnIndex("hash"));
		local_path = cursor.getString(cursor.getColumnIndex("local_path"));
		update_url = cursor.getString(cursor.getColumnIndex("update_url"));
		need_login = cursor.getInt(cursor.getColumnIndex("need_login"));
		download_id = cursor.getLong(cursor.getColumnIndex("download_id"));		
		size = cursor.getString(cursor.getColumnIndex("size"));
		isnormal = cursor.getInt(cursor.getColumnIndex("isnormal"));
		version_name = cursor.getString(cursor.getColumnIndex("version_name"));
		package_name = cursor.getString(cursor.getColumnIndex("package_name"));
		mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
		issg = cursor.getString(cursor.getColumnIndex("issg"));
		pro_code = cursor.getString(cursor.getColumnIndex("pro_code"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        if(_id != null)
        	values.put("_id", _id);
        if(app_id != null)
        	values.put("app_id", app_id);
        if(app_name != null)
        	values.put("app_name", app_name);
        if(icon != null)
        	values.put("icon", icon);
        if(category != null)
        	values.put("category", category);
        if(user_id != null)
        	values.put("user_id", user_id);
        if(version != null)
        	values.put("version", version);
        if(descrip != null)
        	values.put("descrip", descrip);
        // State, type, need_login, download_id and isnormal are primitives, so they are always
        // written; an unset model writes 0 for each.
        values.put("state", state);
        values.put("type", type);
        if(hash != null)
        	values.put("hash", hash);
        if(local_path != null)
        	values.put("local_path", local_path);
        if(update_url != null)
        	values.put("update_url", update_url);
        values.put("need_login", need_login);
        values.put("download_id", download_id);
        // Unlike the guarded fields, size and version_name are written even when null, so an
        // update sets those columns to NULL.
        values.put("size",size);
        values.put("isnormal",isnormal);
        values.put("version_name",version_name);
        if(package_name != null)
        	values.put("package_name", package_name);
        // The mimeType field is stored under the mime_type column.
        if(mimeType != null)
        	values.put("mime_type", mimeType);
        if(issg != null)
        	values.put("issg", issg);
        if(pro_code != null)
        	values.put("pro_code", pro_code);
        return values;
	}

	/**
	 * Two models with the same app_id are equal whatever their other fields, so list contains and
	 * remove match on app_id. A model without an app_id equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}else if(o instanceof AppModel){
			AppModel appModelO = (AppModel) o;
			return app_id != null && app_id.equals(appModelO.app_id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null app_id, which matches equals, where models with equal app_id values
		// hash alike.
		return app_id == null ? 0 : app_id.hashCode();
	}

}
