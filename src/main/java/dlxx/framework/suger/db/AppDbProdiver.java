/*
 * Exposes a SQLite database with login, messages and config tables through a content provider
 * under one authority. Each operation first matches the URI and throws IllegalArgumentException
 * for an unknown one. It then picks the table as TABLE_NAMES[match % 10], so directory codes 0 to
 * 2 and item codes 10 to 12 land on the same table. Item URIs limit the operation to the _id given
 * as the second path segment. DatabaseHelper creates the three tables when the database file is
 * first created, and completed writes notify the content resolver so observers of the URI can
 * refresh.
 */
package dlxx.framework.suger.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AppDbProdiver extends ContentProvider {
	private static final String TAG = "DBProvider";

	private DatabaseHelper mOpenHelper;
	/**
	 * Match codes for the directory URIs. Each code is also the index of its table in TABLE_NAMES,
	 * so their order must follow that array.
	 */
	private static final int URI_MATCH_LOGIN = 0;
	private static final int URI_MATCH_MSG = 1;
	private static final int URI_MATCH_CONFIG = 2;

	/**
	 * Each item code is its directory code plus 10, which is why match % 10 gives the same table
	 * index for both.
	 */
	private static final int URI_MATCH_LOGIN_ID = 10;
	private static final int URI_MATCH_MSG_ID = 11;
	private static final int URI_MATCH_CONFIG_ID = 12;

	private static final String sDatabaseName = "html_framework.db";

	public static final String AUTHORITY = "dlxx.mam.html.provider";

	/**
	 * The index order is login, messages, config, and it must line up with the URI_MATCH_* codes.
	 */
	private static final String[] TABLE_NAMES = new String[] {
			AccountsColumns.TABLE_NAME, MessagesColumns.TABLE_NAME,
			ConfigColumns.TABLE_NAME };

	/**
	 * The login table's id column is literally named id and defaults to an empty string; rows are
	 * keyed by the separate _id integer primary key.
	 */
	private static final String CREATE_LOGIN_TABLE = new StringBuffer()
			.append("CREATE TABLE ")
			.append(AccountsColumns.TABLE_NAME)
			.append("(")
			.append("_id").append(" INTEGER PRIMARY KEY, ")
			.append(AccountsColumns.USER_ID).append(" TEXT  DEFAULT '', ")
			.append(AccountsColumns.NAMECODE).append(" TEXT, ")
			.append(AccountsColumns.USERTYPE).append(" TEXT, ")
			.append(AccountsColumns.PWMM).append(" TEXT, ")
			.append(AccountsColumns.NAME).append(" TEXT, ")
			.append(AccountsColumns.TEL).append(" TEXT, ")
			.append(AccountsColumns.EMAIL).append(" TEXT, ")
			.append(AccountsColumns.SYSID).append(" TEXT, ")
			.append(AccountsColumns.LOGINTYPE).append(" TEXT, ")
			.append(AccountsColumns.UNIONID).append(" TEXT, ")
			.append(AccountsColumns.HEADURL).append(" TEXT, ")
			.append(AccountsColumns.NICKNAME).append(" TEXT, ")
			.append(AccountsColumns.AUTOLOGIN).append(" TEXT").append(")")
			.toString();

	/**
	 * Every config column is declared TEXT, including is_downloading and is_update, so SQLite
	 * stores numeric values written to them as text.
	 */
	private static final String CREATE_CONFIG_TABLE = new StringBuffer()
			.append("CREATE TABLE ").append(ConfigColumns.TABLE_NAME)
			.append("(").append("_id").append(" INTEGER PRIMARY KEY, ")
			.append(ConfigColumns.USER_ID).append(" TEXT  , ")
			.append(ConfigColumns.LAST_VERSION_CODE).append(" TEXT , ")
			.append(ConfigColumns.LAST_VERSION_NAME).append(" TEXT ,")
			.append(ConfigColumns.UPDATE_URL).append(" TEXT , ")
			.append(ConfigColumns.LATEST_VERSION).append(" TEXT , ")
			.append(ConfigColumns.UPDATE_CONTENT).append(" TEXT , ")
			.append(ConfigColumns.AUTO_LOGIN).append(" TEXT , ")
			.append(ConfigColumns.IS_DOWNLOADING).append(" TEXT , ")
			.append(ConfigColumns.IS_UPDATE).append(" TEXT ,")
			.append(ConfigColumns.HTML_APP_ID).append(" TEXT ,")
			.append(ConfigColumns.HTML_APP_ADDRESS).append(" TEXT ,")
			.append(ConfigColumns.HTML_APP_CODE).append(" TEXT ,")
			.append(ConfigColumns.HTML_APP_DOWNLOADID).append(" TEXT ,")
			.append(ConfigColumns.HTML_VERSION).append(" TEXT  ").append(")")
			.toString();

	public static final class AccountsColumns implements BaseColumns {
		public static final String TABLE_NAME = "login";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/login");

		public static final String USER_ID = "id";
		public static final String NAMECODE = "nameCode";
		public static final String USERTYPE = "userType";
		public static final String PWMM = "pwmm";
		public static final String NAME = "name";
		public static final String TEL = "tel";
		public static final String EMAIL = "email";
		public static final String SYSID = "SYSID";
		public static final String LOGINTYPE = "loginType";
		public static final String UNIONID = "unionId";
		public static final String HEADURL = "headUrl";
		public static final String NICKNAME = "nickName";
		public static final String AUTOLOGIN = "autoLogin";

	}

	public static final class ConfigColumns implements BaseColumns {
		public static final String TABLE_NAME = "config";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/config");

		public static final String USER_ID = "user_id";
		public static final String LAST_VERSION_CODE = "last_version_code";
		public static final String LAST_VERSION_NAME = "last_version_name";
		public static final String UPDATE_URL = "update_url";
		public static final String LATEST_VERSION = "latest_version";
		public static final String UPDATE_CONTENT = "update_content";
		public static final String AUTO_LOGIN = "auto_login";
		public static final String IS_DOWNLOADING = "is_downloading";
		public static final String IS_UPDATE = "is_update";
		public static final String HTML_APP_ID = "html_app_id";
		public static final String HTML_APP_ADDRESS = "html_app_address";
		public static final String HTML_APP_CODE = "html_app_code";
		public static final String HTML_APP_DOWNLOADID = "html_downloadid";
		public static final String HTML_VERSION = "html_version";
	}

	public static final class MessagesColumns implements BaseColumns {
		public static final String TABLE_NAME = "messages";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/messages");

		public static final String USER_ID = "user_id";
		public static final String MSG_ID = "msg_id";
		public static final String MSG_TITLE = "msg_title";
		public static final String MSG_BODY = "msg_body";
		public static final String MSG_TYPE = "msg_type";
		public static final String MSG_BODY_TYPE = "msg_body_type";
		public static final String TIMESTAMP = "timestamp";
		public static final String READ = "read";
		public static final String INFO = "info";
		public static final String APP_ID = "app_id";
		public static final String VERSION = "version";
		public static final String UPDATE_URL = "update_url";
		public static final String STATUS = "status";
		public static final String SUB_TITLE = "sub_title";
		public static final String SUB_URL = "sub_url";
	}

	private static final UriMatcher URI_MATCHER;

	static {
		// Registers each table name as a directory URI and name/# as an item URI, where # accepts
		// only a number; any other path gives NO_MATCH.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_LOGIN],
				URI_MATCH_LOGIN);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_LOGIN] + "/#",
				URI_MATCH_LOGIN_ID);

		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_MSG],
				URI_MATCH_MSG);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_MSG] + "/#",
				URI_MATCH_MSG_ID);

		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_CONFIG],
				URI_MATCH_CONFIG);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAMES[URI_MATCH_CONFIG] + "/#",
				URI_MATCH_CONFIG_ID);
	}

	/**
	 * Opens html_framework.db at version 2 and builds its schema through the version-stepping
	 * onUpgrade.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		public final int DB_VERSION_BASIC = 1;

		/**
		 * Uses only context: the database name is always html_framework.db, with no cursor
		 * factory, at version 2.
		 */
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, sDatabaseName, null, 2);
		}

		public DatabaseHelper(Context context) {
			super(context, sDatabaseName, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e(TAG, "DatabaseHelper.onCreate() ");
			// A new database runs the upgrade path from 0, so the loop visits versions 1 and 2,
			// and version 1's step creates the tables.
			onUpgrade(db, 0, 2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			if (oldV < 1) {
				oldV = 0;
			} else if (oldV > newV) {
				oldV = 0;
				Log.i(TAG, "Downgrading downloads database from version "
						+ oldV + " (current version is " + newV
						+ "), destroying all old data");
			}

			Log.i(TAG, "Upgrading downloads database from version " + oldV
					+ " to version " + newV
					+ ", which will destroy all old data");

			for (int version = oldV + 1; version <= newV; version++) {
				upgradeTo(db, version);
			}
		}

		private void upgradeTo(SQLiteDatabase db, int version) {
			Log.e(TAG, "upgradeTo() version=" + version);
			switch (version) {
			// Only version 1 has a schema step; version 2 and any later number fall to default and
			// leave the schema as it is.
			case DB_VERSION_BASIC:
				createBasicVersionTables(db);
				break;
			default:
				break;
			}
		}

		private static final String DROP_MESSAGES_TABLE = "DROP TABLE IF EXISTS "
				+ MessagesColumns.TABLE_NAME;

		private void createBasicVersionTables(SQLiteDatabase db) {
			Log.e(TAG, "createBasicVersionTables() +++");
			db.execSQL(CREATE_LOGIN_TABLE);
			Log.d("cooker", "------" + CREATE_CONFIG_TABLE);
			db.execSQL(CREATE_CONFIG_TABLE);
			// The messages table is dropped before it is created, so this step replaces any
			// existing messages table together with its rows.
			db.execSQL(DROP_MESSAGES_TABLE);
			db.execSQL(new StringBuffer().append("CREATE TABLE ")
					.append(MessagesColumns.TABLE_NAME).append("(")
					.append("_id").append(" INTEGER PRIMARY KEY, ")
					.append(MessagesColumns.MSG_ID).append(" TEXT, ")
					.append(MessagesColumns.USER_ID)
					.append(" TEXT   DEFAULT '', ")
					.append(MessagesColumns.MSG_TITLE).append(" TEXT, ")
					.append(MessagesColumns.MSG_BODY).append(" TEXT, ")
					.append(MessagesColumns.MSG_TYPE).append(" INTEGER, ")
					.append(MessagesColumns.MSG_BODY_TYPE)
					.append(" INTEGER, ").append(MessagesColumns.TIMESTAMP)
					.append(" TEXT, ").append(MessagesColumns.READ)
					.append(" INTEGER DEFAULT 0, ")
					.append(MessagesColumns.INFO).append(" TEXT, ")
					.append(MessagesColumns.APP_ID).append(" TEXT, ")
					.append(MessagesColumns.VERSION).append(" TEXT, ")
					.append(MessagesColumns.UPDATE_URL).append(" TEXT, ")
					.append(MessagesColumns.STATUS)
					.append(" INTEGER DEFAULT 0, ")
					.append(MessagesColumns.SUB_TITLE).append(" TEXT, ")
					.append(MessagesColumns.SUB_URL).append(" TEXT").append(")")
					.toString());
		}
	}

	@Override
	public boolean onCreate() {
		Log.e(TAG, "AppDbProdiver.onCreate() ");
		Context context = getContext();
		// Only builds the helper; the database file is opened on the first getReadableDatabase or
		// getWritableDatabase call made by a query or write.
		mOpenHelper = new DatabaseHelper(context);

		return true;
	}

	@Nullable
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {

		final int match = URI_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		String[] projection = null;

		// A non-empty projection gets _id appended so the cursor always has it; for example {name}
		// becomes {name, _id AS _id}. A null or empty projection stays null, which selects every
		// column.
		if (projectionIn != null && projectionIn.length > 0) {
			projection = new String[projectionIn.length + 1];
			System.arraycopy(projectionIn, 0, projection, 0, projectionIn.length);
			projection[projectionIn.length] = "_id AS _id";
		}

		StringBuilder whereClause = new StringBuilder(256);
		// The id from the path goes straight into the SQL text, and the matcher's # pattern
		// accepts only a number there. Any caller selection is then ANDed on in parentheses; for
		// example config/2 with user_id=? gives (_id = 2) AND (user_id=?).
		if (match == URI_MATCH_LOGIN_ID || match == URI_MATCH_MSG_ID || match == URI_MATCH_CONFIG_ID) {
			whereClause.append("(_id = ").append(url.getPathSegments().get(1))
					.append(")");
		}

		if (selection != null && selection.length() > 0) {
			if (whereClause.length() > 0) {
				whereClause.append(" AND ");
			}

			whereClause.append('(');
			whereClause.append(selection);
			whereClause.append(')');
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAMES[match % 10], projection,
				whereClause.toString(), selectionArgs, null, null, sortOrder,
				null);

		// Registers the cursor for change notifications on the requested URI, which insert, update
		// and delete send.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Nullable
	@Override
	public String getType(Uri url) {
		String type = null;

		final int match = URI_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		// Item URIs report vnd.android.cursor.item and directory URIs report
		// vnd.android.cursor.dir, each with the table name as subtype. The default case is not
		// reached, because NO_MATCH has already thrown.
		switch (match) {
		case URI_MATCH_LOGIN_ID: {
			type = "vnd.android.cursor.item/login";
			break;
		}
		case URI_MATCH_MSG_ID: {
			type = "vnd.android.cursor.item/messages";
			break;
		}
		case URI_MATCH_CONFIG_ID: {
			type = "vnd.android.cursor.item/config";
			break;
		}
		case URI_MATCH_LOGIN: {
			type = "vnd.android.cursor.dir/login";
			break;
		}
		case URI_MATCH_MSG: {
			type = "vnd.android.cursor.dir/messages";
			break;
		}
		case URI_MATCH_CONFIG: {
			type = "vnd.android.cursor.dir/config";
			break;
		}
		default: {
			throw new IllegalArgumentException("Unknown URL");
		}
		}

		return type;
	}

	@Nullable
	@Override
	public Uri insert(Uri url, ContentValues values) {

		final int match = URI_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		Uri ret;
		long rowID = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The row is inserted before the URI kind is checked. Only directory URIs produce a return
		// value; item URIs throw in default.
		rowID = db.insert(TABLE_NAMES[match % 10], null, values);

		switch (match) {
		case URI_MATCH_LOGIN: {
			ret = rowID > 0 ? ContentUris.withAppendedId(
					AccountsColumns.CONTENT_URI, rowID) : null;
			break;
		}
		case URI_MATCH_MSG: {
			ret = rowID > 0 ? ContentUris.withAppendedId(
					MessagesColumns.CONTENT_URI, rowID) : null;
			break;
		}
		case URI_MATCH_CONFIG: {
			ret = rowID > 0 ? ContentUris.withAppendedId(
					ConfigColumns.CONTENT_URI, rowID) : null;
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL---match = " + match
					+ "-----url = " + url);
		}

		// db.insert returns -1 when the row cannot be inserted, which leaves ret null; that case
		// is reported as an IllegalArgumentException rather than as a null return.
		if (ret == null) {
			throw new IllegalArgumentException("Unknown URL");
		}

		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		final int match = URI_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		// For login and every item URI, the caller's where is parenthesised and the id from the
		// path is ANDed on. For example, login/5 with "name=?" gives "( name=? ) AND _id = 5".
		if (match == URI_MATCH_LOGIN || match == URI_MATCH_LOGIN_ID || match == URI_MATCH_MSG_ID
				|| match == URI_MATCH_CONFIG_ID) {
			StringBuilder sb = new StringBuilder();
			if (where != null && where.length() > 0) {
				sb.append("( ");
				sb.append(where);
				sb.append(" )");
			}
			if (url.getPathSegments().size() > 1) {
				String id = url.getPathSegments().get(1);
				if (sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append("_id = ");
				sb.append(id);
			}
			where = sb.toString();
		}

		// Message and config directory URIs pass the caller's where through unchanged. If the
		// delete throws, the error is printed, -1 is returned and no notification is sent.
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			count = db.delete(TABLE_NAMES[match % 10], where, whereArgs);
			getContext().getContentResolver().notifyChange(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		}

		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
		final int match = URI_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URL");
		}

		// An item URI updates only its own row: its id is ANDed on as one more argument.
		if (match == URI_MATCH_LOGIN_ID || match == URI_MATCH_MSG_ID || match == URI_MATCH_CONFIG_ID) {
			// For example, config/3 with selection user_id=? and args {u1} becomes (user_id=?) AND
			// _id = ? with args {u1, 3}; with no selection the clause is just _id = ?.
			selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = ?";
			String[] args = selectionArgs == null ? new String[1]
					: Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
			args[args.length - 1] = url.getPathSegments().get(1);
			selectionArgs = args;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int ret = db.update(TABLE_NAMES[match % 10], values, selection,
				selectionArgs);

		// Notifies the URI even when no row matched, and returns the number of rows that db.update
		// changed.
		getContext().getContentResolver().notifyChange(url, null);
		return ret;
	}

}
