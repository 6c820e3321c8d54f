/*
 * Shows welcome.png from the downloaded welcome directory when that file exists, or else the
 * bundled default image. After SHOW_TIME it opens AnimationMainActivity and finishes itself.
 */
package dlxx.framework.Acticity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import dlxx.framework.R;
import dlxx.framework.suger.util.FusionField;

import java.io.File;

/**
 * 第一次打开时的欢迎页：显示下载的欢迎图（没有时用默认图），稍后进入主页面
 */
public class WelcomePageActivity extends Activity {

	/**
	 * Display time in milliseconds, here two seconds.
	 */
	private static final long SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		ImageView image = (ImageView) findViewById(R.id.welcome_image);
		File welcome = new File(String.valueOf(FusionField.welcomePngDir), "welcome.png");
		if (welcome.exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(welcome.getAbsolutePath()));
		} else {
			image.setImageResource(R.drawable.welcome_default);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomePageActivity.this, AnimationMainActivity.class));
				// Finishing removes the welcome page from the back stack, so Back from the main
				// screen does not return to it.
				finish();
			}
		}, SHOW_TIME);
	}
}
