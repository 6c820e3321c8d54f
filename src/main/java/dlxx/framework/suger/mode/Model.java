/*
 * Base for records read from a Cursor and written as ContentValues, with a reflective factory that
 * builds any subclass.
 */
package dlxx.framework.suger.mode;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class Model {
	public String _id;
	public String id;
	public abstract void reflectFromCursor(Cursor cursor);
	public abstract ContentValues getContentValues();
	public static Model getInstanceByModelClass(Class<? extends Model> modelClazz) {
		try {
			// The subclass needs an accessible no-argument constructor, and any failure is
			// rethrown as an unchecked RuntimeException.
			return modelClazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
