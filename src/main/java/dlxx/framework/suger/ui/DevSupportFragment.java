/*
 * Debug-support screen with three controls: one uploads the log file at Logger.LOG_FILE_PATH, one
 * deletes it, and a checkbox sets Logger.WRITE_SDCARD_LOG. The upload runs on a new thread and
 * reports back through mHandler with one of three message codes. The handler then hides the
 * waiting dialog that was shown when the upload started and toasts the outcome. The dialog is
 * created in onCreateView and cleared in onDestroy, and the handler checks that field to ignore
 * results that arrive after the screen is gone.
 */
package dlxx.framework.suger.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import dlxx.framework.R;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.UploadCrashLog;

import java.io.File;

public class DevSupportFragment extends Fragment {
	private final String TAG=getClass().getSimpleName();

	private Button mReport;
	private Button mClear;
	private CheckBox mCheckDebugOpen;
	protected ProgressDialog m_pDialog = null;
	/**
	 * Requires onCreateView to have created the dialog. The dialog is not cancelable, so it stays
	 * up until a handler message hides it.
	 */
	protected void showWaiting() {
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		m_pDialog.setMessage("请稍侯...");
		m_pDialog.show();
	}

	/**
	 * hide() keeps the dialog so the next upload can reuse it; onDestroy dismisses it for good.
	 */
	protected void hideWaiting() {
		m_pDialog.hide();
	}
	@Override
	public void onDestroy() {
		if (m_pDialog != null) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dev_support_fragment, container, false);
		mReport=(Button) view.findViewById(R.id.mReport);
		mClear=(Button) view.findViewById(R.id.mClear);
		mCheckDebugOpen=(CheckBox) view.findViewById(R.id.mCheckDebugOpen);
		m_pDialog = new ProgressDialog(getActivity());
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e(TAG, "mReport.onClick() +++");
				showWaiting();
				startUploadCrashThread();
			}
		});

		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e(TAG, "mClear.onClick() +++");
				Logger.deleteLogFile();
				Toast.makeText(getActivity(), "日志已清空", Toast.LENGTH_SHORT).show();
			}
		});
		mCheckDebugOpen.setOnCheckedChangeListener(mCheckBoxChangeListener);
		return view;
	}

	private CompoundButton.OnCheckedChangeListener mCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.e(TAG, "mCheckBoxChangeListener.onCheckedChanged() +++");
			Logger.WRITE_SDCARD_LOG = isChecked;
		}
	};


	protected static final int MSG_UPLOAD_LOG_FAIL = 1;
	protected static final int MSG_UPLOAD_LOG_SUCC = 2;
	protected static final int MSG_UPLOAD_LOG_EMPTY = 3;
	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructed the
	 * fragment; the upload thread reaches the dialog and toasts only through this handler.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_pDialog == null) {
				// onDestroy has run: the screen is gone, so there is nothing to update.
				return;
			}
			switch (msg.what) {
				case MSG_UPLOAD_LOG_FAIL:
					hideWaiting();
					Toast.makeText(getActivity(), "日志上报失败", Toast.LENGTH_SHORT).show();
					break;
				case MSG_UPLOAD_LOG_EMPTY:
					hideWaiting();
					Toast.makeText(getActivity(), "日志为空!", Toast.LENGTH_SHORT).show();
					break;
				case MSG_UPLOAD_LOG_SUCC:
					hideWaiting();
					Toast.makeText(getActivity(), "日志上报成功", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * Only a reply of exactly "000000" counts as success, and only then is the log file deleted; a
	 * null or different reply keeps the file so it can be sent again. A missing file is reported
	 * as empty without calling UploadCrashLog.
	 */
	private void startUploadCrashThread() {
		new Thread() {
			@Override
			public void run() {
				synchronized (this) {
					File mupload_file=new File(Logger.LOG_FILE_PATH);
					if(mupload_file!=null&&mupload_file.exists()){
						String response = UploadCrashLog.uploadFile(mupload_file);
						if (response != null && response.equals("000000")) {
							mupload_file.delete();
							mHandler.sendEmptyMessage(MSG_UPLOAD_LOG_SUCC);
						} else {
							mHandler.sendEmptyMessage(MSG_UPLOAD_LOG_FAIL);
						}
					}else{
						mHandler.sendEmptyMessage(MSG_UPLOAD_LOG_EMPTY);
					}
				}
			}
		}.start();
	}

}
