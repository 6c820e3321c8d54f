/*
 * Base class for database-backed models, whose subclasses copy a cursor row into fields and write
 * fields back as ContentValues. getInstanceByModelClass needs an accessible no-argument
 * constructor and wraps any failure in a RuntimeException.
 */
package dlxx.framework.suger.http.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 模型类的基类
 * 
 */
abstract public class Model {

	public String id;
	public String _id;

	abstract public void reflectFromCursor(Cursor cursor);

	abstract public ContentValues getContentValues();

	public static Model getInstanceByModelClass(Class<? extends Model> modelClass) {
		try {
			// 通过反射机制实例化模型类型
			return modelClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
}
