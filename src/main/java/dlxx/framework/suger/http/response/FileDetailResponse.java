/*
 * Response carrying one file record whose fields are all kept as strings: uuid, block size, local
 * path, md5, range and a finished flag. The constructor creates the inner model, so model is set
 * as soon as the response exists. DLFileModel is a non-static inner class, so each instance
 * belongs to an enclosing FileDetailResponse.
 */
package dlxx.framework.suger.http.response;

import android.content.ContentValues;
import android.database.Cursor;

import dlxx.framework.suger.mode.Model;

public class FileDetailResponse extends BaseResponse {


    public class DLFileModel extends Model {
        public String uuid;

        public String blocksize;

        public String filelocal;

        public String md5;

        public String range;

        public String isfinished;

        public DLFileModel() {
        }

        @Override
        public void reflectFromCursor(Cursor cursor) {

        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }

    public DLFileModel model;

    public FileDetailResponse() {
        model = new DLFileModel();
    }

}
