/*
 * Launcher entry point. A normal start checks lock status, then opens the welcome pages on first
 * launch and the animated main screen otherwise; an intent carrying isFinish true ends the process
 * instead.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dlxx.framework.suger.manager.Login.CheckLockStatusManager;
import dlxx.framework.suger.util.SQLiteUtils;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		boolean isfinish = getIntent().getBooleanExtra("isFinish", false);
		// MainActivity's double back press sends isFinish true here with CLEAR_TOP, so this branch
		// ends the whole app, not just this screen.
		if(isfinish){
			finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			CheckLockStatusManager.getInstance().checkLockStatus();
			if (SQLiteUtils.isFirstOpen()) {
				Intent mIntent = new Intent();
				// NO_HISTORY keeps the welcome page out of the back stack.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				mIntent.setClass(StartActivity.this, WelcomePageActivity.class);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent();
				mIntent.setClass(StartActivity.this, AnimationMainActivity.class);
				startActivity(mIntent);
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("cooker", "-------------------------------加载进来了 进入StartActivity啦------------");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
