/*
 * Base activity that locks each subclass to portrait and keeps the Application's activity list in
 * step with the lifecycle, adding on create and removing on destroy.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import dlxx.framework.Application;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Application.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Application.getInstance().removeActivity(this);
	}

	protected Activity getActivity(){
		return this;
	}

}
