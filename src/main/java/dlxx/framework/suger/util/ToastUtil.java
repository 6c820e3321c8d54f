/*
 * Shows messages in one reusable custom-layout toast per instance. The first call inflates
 * R.layout.toast, finds its message TextView and builds a Toast anchored to the bottom. Later
 * calls only replace the text and show it again, and cancelToast hides it if it was ever built.
 */
package dlxx.framework.suger.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dlxx.framework.R;

public class ToastUtil {
	private Context mContext;
	TextView messageTv;
	private Toast mToast;
	private LayoutInflater inflater;

	public ToastUtil(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void showToastMessage(String msg, int duration) {
		if (mToast == null || messageTv == null) {
			View toastRoot = inflater.inflate(R.layout.toast, null);
			messageTv = (TextView) toastRoot.findViewById(R.id.message);
			mToast = new Toast(mContext);
			mToast.setGravity(Gravity.BOTTOM, 0, 10);
			// Duration is set only when the toast is first built, so later calls keep that first
			// duration.
			mToast.setDuration(duration);
			mToast.setView(toastRoot);
		}
		messageTv.setText(msg);
		mToast.show();
	}

	public void showToastMessage(int msg, int duration) {
		showToastMessage(mContext.getString(msg), duration);
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
