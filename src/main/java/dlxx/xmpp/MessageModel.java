/*
 * Converts one message record between three forms: an Android Parcel, a database Cursor row, and
 * ContentValues for writing a row. The Parcel path writes and reads every field in one fixed
 * sequence, including the inherited id and _id and the offline flag. The Cursor and ContentValues
 * paths use column names equal to the field names and cover _id and the message fields, but not id
 * or isOffLineMsg. The offline flag therefore survives only a Parcel round trip.
 */
package dlxx.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import dlxx.framework.suger.mode.Model;

/**
 * 消息Model
 */
public class MessageModel extends Model implements Parcelable{
	public String msg_id;    //消息ID
	public String user_id;   //用户ID
	public String msg_title; //消息标题
	public String msg_body;  //消息内容
	public int msg_type;     //消息类型
	public int msg_body_type;//消息体类型
	public String timestamp; //消息时间戳
	public int read;         //是否已阅
	public String info;     //提示文字
	public String app_id;   //应用ID
	public String version;  //版本号
	public String update_url;//更新包链接
	public int status;      //应用状态
	public String sub_title;//副标题
	public String sub_url;  //跳转地址
	/**
	 * Since reflectFromCursor never sets this field, an instance built with the no-arg constructor
	 * and filled from a Cursor keeps 0.
	 */
	public int isOffLineMsg = 0;//离线消息标记，只随Parcel传递，不落库
	
	/**
	 * Android rebuilds parcelled objects through this public static CREATOR field; newArray
	 * supplies a typed array of the requested size.
	 */
	public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
		@Override
		public MessageModel createFromParcel(Parcel source) {
			return new MessageModel(source);
		}
		@Override
		public MessageModel[] newArray(int size) {
			return new MessageModel[size];
		}
	};
	
	/**
	 * Used only by CREATOR, and it delegates to readFromParcel so the field order is defined in
	 * one place.
	 */
	private MessageModel(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Leaves every String null and every int 0 until reflectFromCursor or readFromParcel fills
	 * them.
	 */
	public MessageModel(){}
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores no field names, so this write order is the format itself, and
		// readFromParcel must read the same types in the same order. If two writeString calls are
		// swapped, their values swap on reading; if a writeInt and a writeString are swapped,
		// every later field is misread.
		dest.writeString(this.id);
		
		dest.writeString(this._id);
		dest.writeString(this.msg_id);
		dest.writeString(this.user_id);
		dest.writeString(this.msg_title);
		dest.writeString(this.msg_body);
		dest.writeInt(this.msg_type);
		dest.writeInt(this.msg_body_type);
		dest.writeString(this.timestamp);
		dest.writeInt(this.read);
		dest.writeString(this.info);
		dest.writeString(this.app_id);
		dest.writeString(this.version);
		dest.writeString(this.update_url);
		dest.writeInt(this.status);
		dest.writeString(this.sub_title);
		dest.writeString(this.sub_url);
		dest.writeInt(this.isOffLineMsg);
		
	}

	/**
	 * This is the mirror of writeToParcel. It is public, so an existing instance can be refilled
	 * from a Parcel.
	 */
	public void readFromParcel(Parcel source) {
		this.id = source.readString();
		
		this._id = source.readString();
		this.msg_id = source.readString();
		this.user_id = source.readString();
		this.msg_title = source.readString();
		this.msg_body = source.readString();
		this.msg_type = source.readInt();
		this.msg_body_type = source.readInt();
		this.timestamp = source.readString();
		this.read = source.readInt();
		this.info = source.readString();
		this.app_id = source.readString();
		this.version = source.readString();
		this.update_url = source.readString();
		this.status = source.readInt();
		this.sub_title = source.readString();
		this.sub_url = source.readString();
		this.isOffLineMsg = source.readInt();
	}
	
	/**
	 * 从Cursor转化为对象
	 */
	@Override
	public void reflectFromCursor(Cursor cursor) {
		// Each column is looked up by name on every call, and the names must match the table's
		// columns. The field id is not read, so it keeps its previous value.
		this._id = cursor.getString(cursor.getColumnIndex("_id"));
		this.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		this.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		this.msg_title = cursor.getString(cursor.getColumnIndex("msg_title"));
		this.msg_body = cursor.getString(cursor.getColumnIndex("msg_body"));
		this.msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
		this.msg_body_type = cursor.getInt(cursor.getColumnIndex("msg_body_type"));
		this.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
		this.read = cursor.getInt(cursor.getColumnIndex("read"));
		this.info = cursor.getString(cursor.getColumnIndex("info"));
		this.app_id = cursor.getString(cursor.getColumnIndex("app_id"));
		this.version = cursor.getString(cursor.getColumnIndex("version"));
		this.update_url = cursor.getString(cursor.getColumnIndex("update_url"));
		this.status = cursor.getInt(cursor.getColumnIndex("status"));
		this.sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
		this.sub_url = cursor.getString(cursor.getColumnIndex("sub_url"));
	}

	/**
	 * 转化为ContentValues，空字段不写入
	 */
	@Override
	public ContentValues getContentValues() {
		// Null strings are left out, so on an update their columns keep their stored values. For
		// example, an instance with only msg_id set yields five entries: msg_id, msg_type,
		// msg_body_type, read and status.
		ContentValues values = new ContentValues();
		if (this._id != null) {
			values.put("_id", this._id);
		}
		if (this.msg_id != null) {
			values.put("msg_id", this.msg_id);
		}
		if (this.user_id != null) {
			values.put("user_id", this.user_id);
		}
		if (this.msg_title != null) {
			values.put("msg_title", this.msg_title);
		}
		if (this.msg_body != null) {
			values.put("msg_body", this.msg_body);
		}
		// The int fields are always written, even when they are 0, because primitives cannot be
		// null.
		values.put("msg_type", this.msg_type);
		values.put("msg_body_type", this.msg_body_type);
		if (this.timestamp != null) {
			values.put("timestamp", this.timestamp);
		}
		values.put("read", this.read);
		if (this.info != null) {
			values.put("info", this.info);
		}
		if (this.app_id != null) {
			values.put("app_id", this.app_id);
		}
		if (this.version != null) {
			values.put("version", this.version);
		}
		if (this.update_url != null) {
			values.put("update_url", this.update_url);
		}
		values.put("status", this.status);
		if (this.sub_title != null) {
			values.put("sub_title", this.sub_title);
		}
		if (this.sub_url != null) {
			values.put("sub_url", this.sub_url);
		}
		return values;
	}
}
