/*
 * Test screen that decodes a QR code from the bundled qr drawable when it is created and logs the
 * text, and that also logs the string extra returned for request code 2.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import dlxx.framework.R;
import dlxx.framework.suger.util.TwoDimensionCodeUtil;

public class SDKTestActivity extends Activity  {
	private static final int REQUEST_CODE_SCAN_TWO_DIEM_CODE = 2; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test);
        ImageView view = (ImageView)findViewById(R.id.qr);
        
        // The drawable is cast to BitmapDrawable, so the qr resource must be a bitmap image, or
        // the cast throws.
        BitmapDrawable drawable = (BitmapDrawable)this.getResources().getDrawable(R.drawable.qr);
        String qr_re = TwoDimensionCodeUtil.getStringFromPic(drawable.getBitmap(), this);
        Log.d("sdk", "--------result = " + qr_re);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    //处理扫描结果
	    if (REQUEST_CODE_SCAN_TWO_DIEM_CODE == requestCode) {
	        // Only a RESULT_OK reply to request code 2 is read; its string extra is logged.
	        if (RESULT_OK == resultCode) {
	            Bundle bundle = data.getExtras();
	            String result = bundle.getString("extra_result_string");
	            Bitmap bitmap = data.getParcelableExtra("extra_result_bitmap");
	            Log.d("sdk", "--------result = " + result);
	        }
	    }
	}
	
}
