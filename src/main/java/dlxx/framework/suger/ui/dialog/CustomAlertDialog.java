/*
 * Builds a title-less dialog from the custom_alert_dialog layout. The Builder collects string
 * resource ids and click listeners, and create() fills the title and message, then wires each
 * button through bind. A button with no listener simply dismisses the dialog; one with a listener
 * leaves dismissing to that listener.
 */
package dlxx.framework.suger.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dlxx.framework.R;

/**
 * 提示对话框：标题、内容和两个按钮
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Activity activity) {
		super(activity, R.style.dialog);
	}

	public static class Builder {
		private final Activity mActivity;
		/**
		 * All four text fields are string resource ids, and 0, the default, means not set; for the
		 * two buttons that hides them.
		 */
		private int mTitle;
		private int mMessage;
		private int mPositiveText;
		private int mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setTitle(int title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
			// Must run before setContentView, since a window feature cannot be requested once
			// content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_alert_dialog);
			((TextView) dialog.findViewById(R.id.alert_title)).setText(mTitle);
			((TextView) dialog.findViewById(R.id.alert_message)).setText(mMessage);
			bind(dialog, (Button) dialog.findViewById(R.id.alert_positive), mPositiveText,
					mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.alert_negative), mNegativeText,
					mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final CustomAlertDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Resource id 0 marks an unset button, so it is removed from the layout instead of
			// showing empty text.
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener gets this dialog plus BUTTON_POSITIVE or BUTTON_NEGATIVE,
						// matching the DialogInterface contract.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
