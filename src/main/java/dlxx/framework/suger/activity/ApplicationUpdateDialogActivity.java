/*
 * Shows an app-update prompt whose title and notes come from the stored config row, and lets the
 * user start the download or dismiss the prompt. The intent extras read in initView decide whether
 * the never-prompt checkbox and the forced-update notice appear. The forced flag then blocks the
 * back key and outside taps, and makes cancel return to StartActivity with an isFinish extra.
 * Pressing update checks the network and starts DownloadCallback's download only when the config's
 * is_downloading flag is 0, then stores the flag as 1 so a second press only shows a toast. The
 * checkbox writes its state through SQLiteUtils on each change.
 */
package dlxx.framework.suger.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import dlxx.framework.Acticity.StartActivity;
import dlxx.framework.Application;
import dlxx.framework.R;
import dlxx.framework.suger.manager.DownloadCallback;
import dlxx.framework.suger.mode.ConfigModel;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新提示对话框，需要强制更新时不能通过返回键或点击外部关闭
 */

public class ApplicationUpdateDialogActivity extends Activity implements
        View.OnClickListener {

    private CheckBox cbNeverPromptUpdate;
    private TextView tvDialogTitle;
    private TextView tvDialogContent;

    private Button btnUpdate;
    private Button btnCancel;

    private TextView tvNeedUpdate;

    private ToastUtil toastUtil;

    /**
     * Values passed to SQLiteUtils.changeNeverPromptUpdate: 1 when the box becomes checked, 0 when
     * it becomes unchecked.
     */
    private final int NEVERPROMPTUPDATE_ON = 1;
    private final int NEVERPROMPTUPDATE_OFF = 0;

    /**
     * True only when the launching intent sets isNeedUpdate; it makes the update forced, which
     * changes how back, outside taps and cancel behave. It defaults to false.
     */
    private boolean isNeedUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.getInstance().addActivity(this);
        setContentView(R.layout.electric_update_dialog_green);

        initView();
        initData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        toastUtil = new ToastUtil(ApplicationUpdateDialogActivity.this);
        tvDialogTitle = (TextView) findViewById(R.id.tv_electric_update_dialog_title);
        tvDialogContent = (TextView) findViewById(R.id.tv_electic_update_content);
        // Lets long release notes scroll inside the text view instead of growing the dialog.
        tvDialogContent.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        cbNeverPromptUpdate = (CheckBox) findViewById(R.id.cb_never_prompt_update);
        btnUpdate = (Button) findViewById(R.id.btn_eleectric_update_ok);
        btnCancel = (Button) findViewById(R.id.btn_eleectric_update_cancel);
        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tvNeedUpdate = (TextView) findViewById(R.id.tv_need_update);

        cbNeverPromptUpdate
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            SQLiteUtils
                                    .changeNeverPromptUpdate(NEVERPROMPTUPDATE_ON);
                        } else {
                            SQLiteUtils
                                    .changeNeverPromptUpdate(NEVERPROMPTUPDATE_OFF);
                        }
                    }
                });
        Intent mIntent = getIntent();
        // The checkbox is made visible only when the launcher asks for it; otherwise its layout
        // visibility is kept.
        boolean isShowNeverPromptUpdate = mIntent.getBooleanExtra(
                "isShowNeverPromptUpdate", false);
        if (isShowNeverPromptUpdate) {
            cbNeverPromptUpdate.setVisibility(View.VISIBLE);
        }

        // The local variable hides the field, so the field is set explicitly below; it is only
        // ever set to true here.
        boolean isNeedUpdate = mIntent.getBooleanExtra("isNeedUpdate", false);
        if (isNeedUpdate) {
            this.isNeedUpdate = true;
            tvNeedUpdate.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        ConfigModel configModel = SQLiteUtils.getConfig();
        // The version name is appended to the title only when a latest_version is stored;
        // otherwise the layout's title stays.
        if (!TextUtils.isEmpty(configModel.latest_version))
            tvDialogTitle.setText(getResources().getString(
                    R.string.update_dialog_title)
                    + configModel.last_version_name);
        // Stored notes are shown after ToDBC turns full-width characters into half-width ones;
        // with no notes stored, a default string resource is shown instead.
        if (!TextUtils.isEmpty(configModel.update_content)) {
            tvDialogContent.setText(ToDBC(configModel.update_content));
        } else {
            tvDialogContent.setText(getResources().getString(
                    R.string.update_dialog_content));
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.btn_eleectric_update_ok:
                Logger.d("ElectricUpdateDialog", "update_ok");
                // 获取最新版本之后，点击升级，直接就执行点击开始下载按钮的动作。
                if (DownloadCallback.getInstance(ApplicationUpdateDialogActivity.this)
                        .isNetworkAvailable()) {
                    // With the network up, the stored is_downloading flag keeps a second download
                    // from starting: 0 starts the download and stores 1, and any other value only
                    // shows a toast.
                    ConfigModel configModel = SQLiteUtils.getConfig();
                    if (configModel.is_downloading == 0) {
                        DownloadCallback.getInstance(ApplicationUpdateDialogActivity.this)
                                .downloadFile(false, null);
                        configModel.is_downloading = 1;// 0-非下载,1-下载中
                        SQLiteUtils.updateConfig(configModel);
                    } else {
                        toastUtil.showToastMessage(R.string.downloadint_new_client,
                                Toast.LENGTH_SHORT);
                    }
                    // The dialog closes whether or not a download was started, but it stays open
                    // when the network is unavailable so the user can try again.
                    finish();
                } else {
                    toastUtil.showToastMessage(R.string.error_connected_service_fail,
                            Toast.LENGTH_SHORT);
                }
                break;

            case R.id.btn_eleectric_update_cancel:
                Logger.d("ElectricUpdateDialog", "update_cancel");
                // Cancel always closes the dialog; when the update is forced it also brings
                // StartActivity to the top with isFinish set, clearing the activities above it.
                finish();
                if (isNeedUpdate) {
                    i.setClass(this, StartActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("isFinish", true);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * An outside ACTION_DOWN never reaches super.onTouchEvent. It closes the dialog unless the
     * update is forced. The return value only reports whether the event was consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            if (!isNeedUpdate) {
                finish();
            }
            return !isNeedUpdate;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Treats a touch as outside when it lies more than the scaled window touch slop beyond the
     * decor view's edges. For example, with slop 8 and a width of 600, x = 605 still counts as
     * inside and x = 609 as outside; negative coordinates are checked the same way on the left and
     * top.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop)
                || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Maps full-width characters to half-width: the ideographic space U+3000 (12288) becomes an
     * ASCII space, and U+FF01 to U+FF5E (65281 to 65374) move down by 65248 into ASCII 33 to 126.
     * For example, full-width A, 65313, becomes 65, 'A'. All other characters are kept, and input
     * must not be null.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Returns the path of the newest APK in FusionField.appFloderDir whose name contains keyword,
     * or null. Each match is read with getPackageArchiveInfo; the first entry sets the pick if it
     * parses, and a later one replaces it only when both version codes are positive and it is
     * higher. The pick is kept only if its code is at least latest_version read as a float. So
     * files coded 5 and 7 with latest_version 6 give the 7 file, and latest_version 8 gives null.
     * An empty latest_version, a listing error or an empty directory also give null.
     */
    private String getFilePath(String keyword) {
        String filepath = null;
        List<String> filesName = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        ConfigModel configModel = SQLiteUtils.getConfig();
        String latestVersionCode = configModel.latest_version;
        if (!TextUtils.isEmpty(latestVersionCode)) {
            filepath = "";
            File[] allfiles = null;
            try {
                allfiles = (new File(FusionField.appFloderDir)).listFiles();
            } catch (Exception e) {
                Logger.w("ElectricUpdateDialog", "new file error;" + e.toString());
                return null;
            }

            if (allfiles != null && allfiles.length > 0) {
                int latestCode = -1;
                for (File file : allfiles) {
                    if (file.getName().indexOf(keyword) >= 0) {
                        filesName.add(file.getName());
                    }
                }
                for (int i = 0; i < filesName.size(); i++) {
                    String eachFilePath = FusionField.appFloderDir + "/"
                            + filesName.get(i);
                    PackageInfo info = packageManager.getPackageArchiveInfo(
                            eachFilePath, PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        if (i == 0) {
                            latestCode = info.versionCode;
                            filepath = eachFilePath;
                        }
                        if (info.versionCode > 0 && latestCode > 0) {
                            if (info.versionCode > latestCode) {
                                latestCode = info.versionCode;
                                filepath = eachFilePath;
                            }
                        }
                    }
                }
                if (latestCode > 0) {
                    if (!(latestCode >= Float
                            .valueOf(latestVersionCode))){
                        filepath = null;
                    }
                } else {
                    filepath = null;
                }
            } else {
                filepath = null;
            }
        } else {
            filepath = null;
        }
        return filepath;
    }

    @Override
    public void onBackPressed() {
        // A forced update swallows the back key, so the dialog cannot be dismissed that way.
        if (isNeedUpdate) {
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
