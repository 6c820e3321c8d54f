/*
 * Holds one user account row and converts it to and from a database row. reflectFromCursor fills
 * the fields from the cursor's current row, and getContentValues builds the values for an insert
 * or update. allowedAppList is never read from or written to the row.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class AccountModel extends Model {
    public String id ;
    public String nameCode ;
    public String name ;
    public String pwmm ;
    public String tel ;
    public String email;
    /**
     * This list is neither filled by reflectFromCursor nor saved by getContentValues, so it lives
     * only in memory.
     */
    public ArrayList<String> allowedAppList = new ArrayList<String>();
    public String userType;
    public String SYSID;
    public String loginType; //登录方式
    public String unionId;
    public String headUrl;
    public String nickName;
    public String autoLogin;

    public AccountModel(){

    }

    /**
     * The order of arguments matters because they are all Strings. nickName comes before headUrl,
     * and userType and SYSID come last, so swapped arguments would still compile.
     */
    public AccountModel(String id, String nameCode, String name, String pwmm, String tel,
            String email, String loginType, String unionId, String nickName, String headUrl,String autoLogin, String userType, String SYSID) {
        this.id = id;
        this.nameCode = nameCode;
        this.name = name;
        this.pwmm = pwmm;
        this.tel = tel;
        this.email = email;
        this.loginType = loginType;
        this.unionId = unionId;
        this.autoLogin = autoLogin;
        this.nickName = nickName;
        this.headUrl = headUrl;
        this.userType = userType;
        this.SYSID = SYSID;
    }
    @Override
    public String toString() {
        // The string includes pwmm but leaves out userType, SYSID, loginType, autoLogin and
        // allowedAppList.
        String strOut = "AccountModel: id=" + id +
                ",nameCode=" + nameCode +
                ",name=" + name +
                ",pwmm=" + pwmm +
                ",tel=" + tel +
                ",unionId=" + unionId +
                ",nickName=" + nickName + 
                ",headUrl=" + headUrl + 
                ",email=" + email + ",";
        return strOut;
    }
    
	@Override
	public void reflectFromCursor(Cursor cursor) {
		// The cursor must already be on a row and must contain every column read here, because
		// getColumnIndex returns -1 for a missing column.
		_id = cursor.getString(cursor.getColumnIndex("_id"));
		id = cursor.getString(cursor.getColumnIndex("id"));
		nameCode = cursor.getString(cursor.getColumnIndex("nameCode"));
		userType = cursor.getString(cursor.getColumnIndex("userType"));
		pwmm = cursor.getString(cursor.getColumnIndex("pwmm"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		tel = cursor.getString(cursor.getColumnIndex("tel"));
		email= cursor.getString(cursor.getColumnIndex("email"));

        loginType = cursor.getString(cursor.getColumnIndex("loginType"));
        unionId = cursor.getString(cursor.getColumnIndex("unionId"));
        headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        autoLogin = cursor.getString(cursor.getColumnIndex("autoLogin"));
        SYSID = cursor.getString(cursor.getColumnIndex("SYSID"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
        // A null field is left out, so an update leaves that column as it is instead of writing
        // NULL. The _id is included when set.
        if(_id != null)
        	values.put("_id", _id);
        if(id != null)
        	values.put("id", id);
        if(nameCode != null)
        	values.put("nameCode", nameCode);
        if(userType != null)
        	values.put("userType", userType);
        if(SYSID != null)
        	values.put("SYSID", SYSID);
        if(pwmm != null)
        	values.put("pwmm", pwmm);
        if(name != null)
        	values.put("name", name);
        if(tel != null)
        	values.put("tel", tel);
        if(email != null)
        	values.put("email", email);
        if(loginType != null)
            values.put("loginType", loginType);
        if(unionId != null)
            values.put("unionId", unionId);
        if(headUrl != null)
            values.put("headUrl", headUrl);
        if(nickName != null)
            values.put("nickName", nickName);
        if(autoLogin != null)
            values.put("autoLogin", autoLogin);
        return values;
	}
}
