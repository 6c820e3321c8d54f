/*
 * Holds one message row, including its title, body, type, read flag, app update details and
 * sub-link, and converts it to and from the database row. reflectFromCursor reads the current
 * cursor row. getContentValues always writes the int fields and writes the String fields only when
 * they are not null. isOffLineMsg is never read or written, so it exists only in memory.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

public class MessageModel extends Model{

    public String msg_id; //消息ID
    public String user_id;
    public String msg_title;
    public String msg_body;
    public int msg_type;    //消息类型
    public int msg_body_type;
	public String timestamp;
    public int read;   //是否已读
    public String info;
    
    public String app_id;
    public String version;
    public String update_url;
    
    public int status;
    public String sub_title;
    public String sub_url;
    // 记录是否为离线消息
    public int isOffLineMsg = 0;
    
	@Override
	public void reflectFromCursor(Cursor cursor) {
		// The cursor must be on a row and contain every listed column, because getColumnIndex
		// returns -1 for a missing one.
		_id = cursor.getString(cursor.getColumnIndex("_id"));
		msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		msg_title = cursor.getString(cursor.getColumnIndex("msg_title"));
		msg_body = cursor.getString(cursor.getColumnIndex("msg_body"));
		msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
		msg_body_type = cursor.getInt(cursor.getColumnIndex("msg_body_type"));
		timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
		read = cursor.getInt(cursor.getColumnIndex("read")); 
		info = cursor.getString(cursor.getColumnIndex("info")); 
		app_id = cursor.getString(cursor.getColumnIndex("app_id"));
		version = cursor.getString(cursor.getColumnIndex("version")); 
		update_url = cursor.getString(cursor.getColumnIndex("update_url")); 
		status = cursor.getInt(cursor.getColumnIndex("status")); 
		sub_title = cursor.getString(cursor.getColumnIndex("sub_title")); 
		sub_url = cursor.getString(cursor.getColumnIndex("sub_url")); 
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        if(_id != null)
        	values.put("_id", _id);
        if(msg_id != null)
        	values.put("msg_id", msg_id);
        if(user_id != null)
        	values.put("user_id", user_id);
        if(msg_title != null)
        	values.put("msg_title", msg_title);
        if(msg_body != null)
        	values.put("msg_body", msg_body);
        // msg_type and msg_body_type are always written; an unset model writes 0.
        values.put("msg_type", msg_type);
        values.put("msg_body_type", msg_body_type);
        if(timestamp != null)
        	values.put("timestamp", timestamp);
        // An unset model writes 0 to read.
        values.put("read", read);
        if(info != null)
        	values.put("info", info);
        if(app_id != null)
        	values.put("app_id", app_id);
        if(version != null)
        	values.put("version", version);        
        if(update_url != null)
        	values.put("update_url", update_url);
        // Status is always written as well, so an update that changes other fields also resets
        // status unless the model carries the current value.
        values.put("status", status);
        if(sub_title != null)
        	values.put("sub_title", sub_title);
        if(sub_url != null)
        	values.put("sub_url", sub_url);
        return values;
	}

}
