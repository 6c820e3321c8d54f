/*
 * Shows the app name and the version text filled with FusionField.APK_VERSION_NAME, then places a
 * DevSupportFragment into the about_dev_support container.
 */
package dlxx.framework.Acticity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import dlxx.framework.R;
import dlxx.framework.suger.ui.DevSupportFragment;
import dlxx.framework.suger.util.FusionField;

/**
 * 关于与设置：应用名称、版本，以及开发支持（日志上报、清除、调试开关）
 */
public class AboutActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
				FusionField.APK_VERSION_NAME));
		// This runs only on a fresh start. After recreation, the fragment manager restores the
		// existing DevSupportFragment, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.about_dev_support, new DevSupportFragment()).commit();
		}
	}
}
