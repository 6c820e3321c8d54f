/*
 * Wraps an Android ContentResolver in a process-wide singleton for querying, inserting, deleting
 * and updating content URIs and for observing them. Overloads fill in null for missing arguments
 * and forward to the synchronized method that makes the actual resolver call, so those calls go
 * through this one lock. select turns the returned cursor rows into Model objects: changeToList
 * walks the rows and changeToModel builds each Model through reflection. insert and update go the
 * other way, taking values from Model.getContentValues.
 */
package dlxx.framework.suger.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.mode.Model;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;

import java.util.ArrayList;

/**
 * 数据库管理类(ContentProvider的封装) 
 * 
 */
public class DBManager {

	private static final String TAG = "DBManager";
	
	//如果context一直存在并且之前有单例过直接传null可以获取实例
	public static DBManager getInstance(Context context) {
		if (sSingleton != null) {
			return sSingleton;
		}
		if (context == null) {
			mContext = FusionField.mAppContext;
		} else {
			mContext = context;
		}
		if (mContext == null) {
			throw new Error("DBManager context is null");
		}
		sSingleton = new DBManager(mContext);
		return sSingleton;
	}
	
	/**
	 * Passes the stored static context, which is null before the first instance exists, so the
	 * fallback to FusionField.mAppContext applies then.
	 */
	public static DBManager getInstance() {
		return DBManager.getInstance(mContext);
	}
	
	public Cursor query(Uri uri) {
		return query(uri, null, null, null, null);
	}
	
	public Cursor query(Uri uri, String[] projection) {
		return query(uri, projection, null, null, null);
	}

    /**
     * Query for items in the database
     *                                    
     * @param uri
     * @param projection DB columns
     * @param selection Selection clause
     * @return A Cursor object, which is positioned before the first entry. Note that Cursors are not synchronized.
     */
	public Cursor query(Uri uri, String[] projection, String selection) {
		return query(uri, projection, selection, null, null);
	}
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs) {
		return query(uri, projection, selection, selectionArgs, null);
	}
	public synchronized Cursor query(Uri uri, String[] projectionIn,
			String selection, String[] selectionArgs, String sortOrder) {
		
		return mContentResolver.query(uri, projectionIn, selection,
				selectionArgs, sortOrder);
	}
	
	/**
	 * Query for items in the database
	 * 
	 * @param uri
	 * @param projectionIn DB columns
	 * @param selection Selection clause
	 * @param groupByClause GROUP BY include clause
	 * @return A Cursor object, which is positioned before the first entry. Note that Cursors are not synchronized.
	 */
	public synchronized Cursor queryWithGroupBy(Uri uri, String[] projectionIn,
			String selection, String[] selectionArgs, String groupByClause,
			String sortOrder) {
		
		// Builds a selection such as "a=1) AND (1=1) group by b --" from selection "a=1" and
		// groupByClause "b". The unbalanced parentheses assume the selection is placed inside
		// parentheses in the final SQL, and the trailing "--" makes SQLite treat the rest of that
		// line as a comment.
		String selection_group_by = TextUtils.isEmpty(selection) ? "" : selection + ") AND (";
		selection_group_by = selection_group_by + "1=1) group by " + groupByClause + " --";
		return mContentResolver.query(uri, projectionIn, selection_group_by,
				selectionArgs, sortOrder);
	}

	// --------------------- select ---------------------
	public synchronized ArrayList<Model> select(Uri uri, String[] projectionIn,
			String selection, String[] selectionArgs, String sortOrder,
			Class<? extends Model> cls) {
		
		// Never returns null. A failed query or mapping is logged and the rows mapped so far,
		// possibly none, are returned; a null cursor fails at getCount and ends up here as an
		// empty list.
		Cursor c = null;
		ArrayList<Model> _contents = new ArrayList<Model>();
		try{
			c = query(uri, projectionIn, selection, selectionArgs, sortOrder);
			changeToList(c, _contents, cls);
		}catch(Exception e){
			Logger.e(TAG, "select error : " + e.getMessage());
		}finally{
			// changeToList already closes the cursor, so the isClosed check stops a second close.
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return _contents;
	}
	public ArrayList<Model> select(Uri uri, String[] projectionIn, Class<? extends Model> cls) {
		return select(uri, projectionIn, null, null, null, cls);
	}
	public ArrayList<Model> select(Uri uri, String selection, String[] selectionArgs, Class<? extends Model> cls) {
		return select(uri, null, selection, selectionArgs, null, cls);
	}
	public ArrayList<Model> select(Uri uri, Class<? extends Model> cls) {
		return select(uri, null, null, null, null, cls);
	}
	public ArrayList<Model> select(Uri uri, String selection, Class<? extends Model> cls) {
		return select(uri, null, selection, null, null, cls);
	}
	public ArrayList<Model> select(Uri uri, String selection, String[] selectionArgs, 
			String sortOrder, Class<? extends Model> cls) {
		return select(uri, null, selection, selectionArgs, sortOrder, cls);
	}
	
	// --------------------- insert ---------------------
	public synchronized boolean insert(Uri uri, ArrayList<Model> contents) {
		// A null list counts as success. Rows are inserted one at a time without a transaction, so
		// an exception partway through leaves the earlier rows inserted and returns false; the Uri
		// returned for each row is not used.
		if(contents != null){
			try {
				int size = contents.size();

				for(int i = 0; i < size; i++){
					
					ContentValues contentValues = modelToContentValues(contents.get(i));
					insert(uri, contentValues);
				}
			} catch (Exception e) {
				Logger.e(TAG, "insert error : " + e.getMessage());
				return false;
			}
		}
		return true;
	}
	
	public Uri insert(Uri uri, Model content) {
		return insert(uri, modelToContentValues(content));
	}
	
	public synchronized Uri insert(Uri uri, ContentValues values) {
		return mContentResolver.insert(uri, values);
	}
	
	// --------------------- delete ---------------------
	public int delete(Uri uri, Model content) {
		// A null model deletes nothing and returns 0 without touching the resolver; otherwise the
		// row is matched by its _id.
		return (content != null) ? delete(uri, "_id=?", new String[]{ content._id}) : 0;
	}
	
	public int delete(Uri uri) {
		return delete(uri, null, null);
	}
	
	public int delete(Uri uri, String selection) {
		return delete(uri, selection, null);
	}
	
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return mContentResolver.delete(uri, selection, selectionArgs);
	}

	// --------------------- update ---------------------
	public int update(Uri uri, Model content) {
		ContentValues values = modelToContentValues(content);
		// The row is matched by the model's _id, so content must not be null.
		return update( uri, values, "_id=?" , new String[] { content._id });
	}
	
	public int update(Uri uri, Model content, String where, String[] params) {
		ContentValues values = modelToContentValues(content);
		return update( uri, values, where , params );
	}

	public int update(String table, ContentValues values, String where, String[] params) {
		return update(Uri.parse("content://" + AppDbProdiver.AUTHORITY + "/" + table), values, where, params);
	}
	
	public int update(Uri uri, ContentValues values) {
		return update(uri, values, null, null);
	}
	
	public int update(Uri uri, ContentValues values, String where) {
		return update(uri, values, where, null);
	}
	
	public synchronized int update(Uri uri, ContentValues values, String where, String[] params) {
		return mContentResolver.update(uri, values, where, params);
	}
	
	// --------------------- ContentObserver ---------------------
	public void registerContentObserver(Uri uri, boolean notifyForDescendents){
		registerContentObserver(uri, notifyForDescendents, null);
	}
	
	public synchronized void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer){
		mContentResolver.registerContentObserver(uri, notifyForDescendents, observer);
	}
	public synchronized void unregisterContentObserver(ContentObserver observer){
		mContentResolver.unregisterContentObserver(observer);
	}

	// ---------------------   private  method   ---------------------
	private ContentResolver mContentResolver;
	
	private static Context mContext;
	
	private static DBManager sSingleton;
	/**
	 * Private, so instances are only created by getInstance; this also overwrites the static
	 * context with the one that was passed in.
	 */
	private DBManager(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
	}
	
	private ContentValues modelToContentValues( Model m ) {
		return m.getContentValues();
	}

	/**
	 * Reads exactly getCount rows, starting from the first. If a row fails, the rows before it
	 * stay in contents, the rest are skipped, and the cursor is closed.
	 */
	private void changeToList(Cursor cursor, ArrayList<Model> contents, Class<? extends Model> cls) {
		Model content;
		int size = cursor.getCount();
		cursor.moveToFirst();
		try {
			for (int i = 0; i < size; i++) {
				content = changeToModel(cursor, cls);
				contents.add(content);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	// 读取游标当前行
	private Model changeToModel(Cursor cursor, Class<? extends Model> cls) 
			throws IllegalAccessException, InstantiationException, SecurityException, NoSuchFieldException {
		// Builds a fresh Model of cls and fills its fields from the cursor's current row through
		// reflection, which is why the checked reflection exceptions are declared.
		Model m = Model.getInstanceByModelClass(cls);
		m.reflectFromCursor(cursor);
		return m;
	}
	
}
