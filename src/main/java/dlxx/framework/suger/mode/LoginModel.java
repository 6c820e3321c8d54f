/*
 * Holds one saved login row, with a name, a password and a user id, and converts it to and from
 * the database row. Null fields are left out of getContentValues, so an update keeps the existing
 * values for them.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

public class LoginModel extends Model {

	// 用户名
	public String name = "";
	// 密码
	public String password = "";
	// ID
	public String userid = "";
	
	@Override
	public void reflectFromCursor(Cursor cursor) {
		// The cursor must be on a row that has all four columns.
		_id = cursor.getString(cursor.getColumnIndex("_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		password = cursor.getString(cursor.getColumnIndex("password"));
		userid = cursor.getString(cursor.getColumnIndex("userid"));
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        if(_id != null)
        	values.put("_id", _id);
        if(name != null)
        	values.put("name", name);
        if(password != null)
        	values.put("password", password);
        if(userid != null)
        	values.put("userid", userid);
		return values;
	}

}
