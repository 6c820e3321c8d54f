/*
 * Cordova plugin that lets the web page share a link through WeChat, Yixin, Sina Weibo or QQ, or
 * show it as a QR code in a dialog at the bottom of the screen. Each execute call first rebuilds
 * the package-name and download-URL tables and the seven-entry list of ResolveInfo stubs. It then
 * copies the JS arguments into the shared addr, share_title, share_description and pictureName
 * fields and posts the rest of the work to the UI thread. An installed app is reached with a
 * text/plain ACTION_SEND limited to its package, while a missing app leads to a dialog that offers
 * its download page in the browser. The WeChat actions check installation and version through the
 * WeChat SDK instead. The position constants index all of these tables, so their values and the
 * table order must stay in step.
 */
package dlxx.framework.suger.plugins;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import dlxx.framework.R;
import dlxx.framework.suger.ui.dialog.CustomAlertDialog;
import dlxx.framework.suger.util.CommonUtil;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.ToastUtil;
import dlxx.framework.suger.util.TwoDimensionCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareCordovaPlugin extends CordovaPlugin{
    /**
     * Seven ResolveInfo stubs, one per position constant from WECHAT_INDEX 0 to MORE_INDEX 6,
     * rebuilt on every execute call; shareViaOtherApp takes the stub at the target's position and
     * hands its package name to startRes.
     */
    List<ResolveInfo> fixedAppList;
    /** 日志标记 */
    private static final String TAG = "ShareCordovaPlugin";
    /** 微信的唯一标识 */
    private String share_appid = "WX_APP_ID_PLACEHOLDER";
    /** 微信 api接口 */
    private IWXAPI wx_api;
    /** 被分享的内容 */
    private String addr = "";
    /** 分享的标题 */
    private String share_title = "";
    /** 分享的正文 */
    private String share_description = "";
    /**
     * Slots 0 to 3 hold the WeChat, Yixin, Sina Weibo and QQ packages, slot 4 holds this app's own
     * package, and slot 5 holds the second Weibo package that the out-of-date Sina path shares to.
     */
    private String[] packageName;
    /**
     * Download pages in the same order as packageName slots 0 to 3; goToBrowserDownloadWXAPK maps
     * a position to a slot the same way isAppInstalled does.
     */
    private String[] downloadUrl;
    /**
     * Share-target positions. A position is the target's index in fixedAppList; for positions 2 to
     * 4 the packageName and downloadUrl slot is the position minus one, and both WeChat positions
     * share slot 0.
     */
    public static final int WECHAT_INDEX = 0;
    public static final int WECHAT_FRIEND_INDEX = 1;
    public static final int YIXIN_INDEX = 2;
    public static final int SINA_INDEX = 3;
    public static final int TECENT_INDEX = 4;
    public static final int DIMENSION_CODE_INDEX = 5;
    public static final int MORE_INDEX = 6;
    private ToastUtil toastUtil;
    /** 2维码 图片名称 */
    private String pictureName = "";
    /**
     * View references inside the share dialog, replaced by each initDialog call and read by
     * show2DInfo.
     */
    ViewHolder holder;
    private Dialog shareDialog;
    private View dialogView;
    /** 新浪分享，未安装或者过期 */
    private boolean isSinaOutOfDate;
    private boolean isSinaUpdated;

    /**
     * 初始化api
     */
    private void initApi() {
       share_appid = "WX_APP_ID_PLACEHOLDER";
       // A new WeChat API object is created and registered with the fixed app id on each call; the
       // WeChat actions call this before posting their work, because shareToWeiXinFriendCircle
       // reads wx_api.
       wx_api = WXAPIFactory.createWXAPI(this.cordova.getActivity(), share_appid,
               false);
       wx_api.registerApp(share_appid);
   }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays true for every recognised action and becomes false only in the final else, which
        // makes Cordova answer the page with an invalid-action error.
        boolean result = true;
        Logger.d(TAG, "execute() action:" + action);
        if (toastUtil == null) {
            toastUtil = new ToastUtil(this.cordova.getActivity());
        }

        // The tables and fixedAppList are rebuilt before the action is dispatched, because
        // addResolves reads packageName and every share path reads these fields; packageName slot
        // 4 takes this app's package name at run time.
        downloadUrl = new String[] {
                "http://weixin.qq.com/d", "http://www.yixin.im/m/",
                "http://app.sina.cn/appdetail.php?appID=84560&",
                "http://im.qq.com/"};

        String currentPackName=this.cordova.getActivity().getApplication().getPackageName();
        packageName = new String[] {"com.tencent.mm", "im.yixin",
                "com.sina.weibo", "com.tencent.mobileqq",currentPackName,"com.sina.mfweibo"};
        fixedAppList = new ArrayList<ResolveInfo>();
        // Builds one stub per position 0 to 6, so fixedAppList.get(position) lines up with the
        // index constants.
        for (int i = 0; i < 7; i++) {
            fixedAppList.add(i, addResolves(i));
        }
        if("shareToWX".equals(action)){
            initApi();
            // The fields are reset first, so a JSON error part-way leaves the later fields empty
            // instead of keeping the previous call's values; with only three arguments, for
            // example, addr, title and description are set and pictureName stays empty.
            addr = "";
            share_title = "";
            share_description = "";
            pictureName = "";
            try {
                addr = args.getString(0);
                share_title =args.getString(1);
                share_description =args.getString(2);
                pictureName = args.getString(3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The runnable runs later on the UI thread and reads the shared fields rather than
            // copies, so it sees whatever they hold at the moment it runs.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareToWeiXinFriendCircle(false, pictureName);
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);
        }else if("shareToWXCircle".equals(action)){
            initApi();
            addr = "";
            share_title = "";
            share_description = "";
            pictureName = "";
            try {
                addr = args.getString(0);
                share_title =args.getString(1);
                share_description =args.getString(2);
                pictureName = args.getString(3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareToWeiXinFriendCircle(true, pictureName);
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);

        }else if("shareToYX".equals(action)){
            // The Yixin, Sina, QQ and QR-code actions take two arguments: the text shown first,
            // then the address that is shared or encoded.
            share_description = "";
            addr="";
            try {
                share_description = args.getString(0);
                addr = args.getString(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareViaOtherApp(ShareCordovaPlugin.YIXIN_INDEX);
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);
        }else if("shareToSina".equals(action)){
            // Both checks happen before the UI work. isSinaOutOfDate is true when the second Weibo
            // package is installed, and callDialogIfNotInstalled uses it to pick the out-of-date
            // texts and the fallback share.
            isSinaOutOfDate = CommonUtil.isPackageInstalled(this.cordova.getActivity(),"com.sina.mfweibo");
            isSinaUpdated = CommonUtil.isPackageInstalled(this.cordova.getActivity(), packageName[2]);
            share_description = "";
            addr="";
            try {
                share_description = args.getString(0);
                addr = args.getString(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareViaOtherApp(ShareCordovaPlugin.SINA_INDEX);
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);
        }else if("shareToQQ".equals(action)){
            share_description = "";
            addr="";
            try {
                share_description = args.getString(0);
                addr = args.getString(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareViaOtherApp(ShareCordovaPlugin.TECENT_INDEX);
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);
        }else if("dimension".equals(action)){
            share_description = "";
            addr="";
            try {
                share_description = args.getString(0);
                addr = args.getString(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // initDialog must run first, because it creates shareDialog, dialogView and
                    // holder, which the following lines and show2DInfo use; the caption names
                    // share_description as the app to download.
                    initDialog();
                    shareDialog.setCanceledOnTouchOutside(true);
                    shareDialog.show();
                    TextView mDimenInfoTv = (TextView)dialogView.findViewById(R.id.dimeninfo_tv);
                    mDimenInfoTv.setText("请扫描上方二维码\n下载 “" + share_description + "”APP");
                    show2DInfo();
                }
            };
            this.cordova.getActivity().runOnUiThread(runnable);

        }else {
            result = false;
        }

        return result;
    }

    /**
     * 检查微信是否安装及版本，未安装时提示下载，版本过低时打开下载页
     *
     * @param isToCircle
     *            true 分享到朋友圈 否则分享到微信
     * @param share_picturename
     *            分享要用到的图片名称 可以为null
     */
    protected void shareToWeiXinFriendCircle(boolean isToCircle,
                                             String share_picturename) {
        if (wx_api.isWXAppInstalled()) {
            // When WeChat is installed but reports an SDK level below this fixed threshold, its
            // download page opens in the browser; when it is not installed, a dialog offers the
            // download instead.
            if (wx_api.getWXAppSupportAPI() < 0x21020001) {
                goToBrowserDownloadWXAPK(WECHAT_INDEX);
            }

        } else {
            callDialogIfNotInstalled(WECHAT_INDEX);
        }
    }

    /**
     * 获取图片路径，当前始终返回 null
     */
    private String getPictureDir(String pictureName) {
        return null;
    }

    /**
     * 构造一个请求资讯的唯一标识
     *
     * @param type
     *            请求标识
     */
    private String buildTransaction(String type) {
        // Appends the current time in milliseconds to the type: "img" at 12345 ms gives
        // "img12345", and a null type gives just "12345".
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private void goToBrowserDownloadWXAPK(int position) {
        String url;
        // Picks a download URL by position: both WeChat positions use slot 0 and the others use
        // the position minus one, so SINA_INDEX 3 opens downloadUrl[2].
        if (WECHAT_INDEX == position || WECHAT_FRIEND_INDEX == position) {
            url = downloadUrl[0];
        } else {
            url = downloadUrl[position - 1];
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // If no app can handle the VIEW intent, startActivity throws and a toast reports that
            // no browser is installed.
            this.cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            toastUtil.showToastMessage(R.string.uninstall_browser, Toast.LENGTH_SHORT);
        }
    }

    private void callDialogIfNotInstalled(final int position) {
        // Every position starts with the WeChat yes/no button texts; only the Sina case changes
        // them, and only when isSinaOutOfDate is set.
        int messageId = -1;
        int yesId = R.string.weixin_not_installed_yes;
        int noId = R.string.weixin_not_installed_no;
        switch (position) {
            case WECHAT_INDEX:
                messageId = R.string.tip_weixin_not_installed;
                break;
            case YIXIN_INDEX:
                messageId = R.string.tip_yixin_not_installed;
                break;
            case SINA_INDEX:
                messageId = R.string.tip_sina_not_installed;
                // Sina with the second Weibo package installed is treated as out of date: the
                // message and both button texts switch to the out-of-date variants.
                if (isSinaOutOfDate) {
                    messageId = R.string.tip_sina_out_of_date;
                    yesId = R.string.tip_sina_out_of_date_yes;
                    noId = R.string.tip_sina_out_of_date_no;
                }
                break;
            case TECENT_INDEX:
                messageId = R.string.tip_qq_not_installed;
                break;
            case DIMENSION_CODE_INDEX:
                break;
            default:
                break;
        }
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(this.cordova.getActivity())
                .setTitle(R.string.dialog_title)
                .setMessage(messageId)
                .setPositiveButton(yesId,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The yes button opens the download page for the same position
                                // through goToBrowserDownloadWXAPK.
                                goToBrowserDownloadWXAPK(position);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(noId,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 过期的微博也需要分享功能
                                if (SINA_INDEX == position && isSinaOutOfDate) {
                                    // A bare ResolveInfo is enough here because startRes only
                                    // reads activityInfo.packageName; it points at packageName
                                    // slot 5, the second Weibo package.
                                    ResolveInfo ri = new ResolveInfo();
                                    ri.activityInfo = new ActivityInfo();
                                    ri.activityInfo.packageName = packageName[5];
                                    startRes(ri, true);
                                }
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /** 打开第三方分享程序 */
    private void shareViaOtherApp(int position) {
        // A missing app leads to the download dialog; otherwise the stub at this position supplies
        // the package for the send intent, which addResolves sets only for Yixin, Sina and QQ.
        if(!isAppInstalled(position)){
            callDialogIfNotInstalled(position);
        }else {
            final ResolveInfo res = fixedAppList.get(position);
            startRes(res, true);
        }

    }
    /**
     * app是否安装
     */
    private boolean isAppInstalled(int pos) {
        String pak_name;
        // Both WeChat positions check packageName slot 0; positions 2 to 4 check the slot at
        // position minus one, so TECENT_INDEX 4 checks slot 3, the QQ package.
        if(pos == WECHAT_INDEX||pos == WECHAT_FRIEND_INDEX){
            pak_name = packageName[0];
        }else{
            pak_name = packageName[pos - 1];
        }

        return CommonUtil.isPackageInstalled(this.cordova.getActivity(), pak_name);
    }

    /**
     * 启动应用
     */
    protected void startRes(ResolveInfo res, boolean isFromFixMenu) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Logger.d("test", "addr: " + addr);
        intent.putExtra(Intent.EXTRA_TEXT, share_description + " : " + addr);
        intent.setPackage(res.activityInfo.packageName);
        try {
            this.cordova.getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置dialog
     *
     * @return 设置好的 dialog
     */
    private Dialog setDialogWindow(View v) {
        // Builds an untitled dialog in the share style, fills it with v, then makes the window
        // full width and as tall as its content, anchored to the bottom of the screen.
        Dialog dialog = new Dialog(this.cordova.getActivity(), R.style.dialog);
        Window window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content must be set here, before initDialog looks up title3 through the dialog
        // itself.
        window.setContentView(v, params);
        Display d = this.cordova.getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int screen_w = d.getWidth();
        int screen_h = d.getHeight();
        int menu_window_w = screen_w < screen_h ? d.getWidth() : d.getHeight();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        return dialog;
    }

    /**
     * 显示二维码
     */
    private void show2DInfo() {
        // Needs initDialog to have run, since holder is filled only there; reveals the QR panel,
        // sets the generated image as its background and relabels the cancel button as OK.
        holder.dimensionInfo.setVisibility(View.VISIBLE);
        holder.DimenInfoImg.setBackgroundDrawable(new BitmapDrawable(get2dPng()));
        holder.cancelButton.setText(R.string.ok);
    }



    /**
     * 返回生成的2维码
     *
     * @return 由 addr 生成的二维码图片，失败时为 null
     */
    private Bitmap get2dPng() {
        Bitmap card_code_pic = null;
        try {
            // Any exception from the encoder is caught here, so the dialog still opens without an
            // image.
            card_code_pic = TwoDimensionCodeUtil.getBitmapFromCode(addr, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return card_code_pic;
    }

    /**
     * 增加相应的默认图标 相当于默认固定有几个分享应用 SDK以外固定的几个分享应用类型
     * //相当于自己构造gridveiw的数据源和数据
     */
    private ResolveInfo addResolves(int index) {
        // Each stub carries an icon and a display label in applicationInfo.packageName; only
        // Yixin, Sina and QQ also get activityInfo.packageName, which startRes needs for
        // setPackage.
        ResolveInfo localResolveInfo = new ResolveInfo();
        localResolveInfo.activityInfo = new ActivityInfo();
        localResolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        localResolveInfo.activityInfo.applicationInfo.icon = 0;
        switch (index) {
            case WECHAT_INDEX:// 微信好友
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_wechat_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "微信";
                break;
            case WECHAT_FRIEND_INDEX:// 微信朋友圈
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_wecircle_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "微信朋友圈";
                break;
            case DIMENSION_CODE_INDEX:// 二维码
                localResolveInfo.activityInfo.applicationInfo.icon = 0;
                localResolveInfo.activityInfo.applicationInfo.packageName = "二维码";
                break;
            case SINA_INDEX:// 新浪微博
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_weibo_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "新浪微博";
                localResolveInfo.activityInfo.packageName = packageName[2];
                break;
            case TECENT_INDEX:// 腾讯朋友
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_qq_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "QQ好友 ";
                localResolveInfo.activityInfo.packageName = packageName[3];
                break;
            case YIXIN_INDEX:// 易信
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_yixin_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "易信";
                localResolveInfo.activityInfo.packageName = packageName[1];
                break;
            case MORE_INDEX:// 更多
                localResolveInfo.activityInfo.applicationInfo.icon = R.drawable.share_more_btn;
                localResolveInfo.activityInfo.applicationInfo.packageName = "更多 ";
                break;
            default:
                break;
        }
        return localResolveInfo;
    }

    /**
     * Groups the dialog views found once in initDialog, so show2DInfo and the click handler reuse
     * them without searching the layout again.
     */
    class ViewHolder {
        ImageView DimenInfoImg;
        Button cancelButton;
        RelativeLayout dimensionInfo;
        TextView title3;
    }
    /**
     * init dialog & hold view
     */
    private void initDialog() {
        // Each call inflates a fresh layout and replaces dialogView, holder and shareDialog, so
        // these fields reach only the latest dialog.
        dialogView = LayoutInflater.from(this.cordova.getActivity())
                .inflate(R.layout.setting_app_share_gridview_activity, null);

        holder = new ViewHolder();

        shareDialog = setDialogWindow(dialogView);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        int shareTitleFontSize = 16;
        holder.DimenInfoImg = (ImageView) dialogView.findViewById(R.id.dimeninfo);
        holder.dimensionInfo = (RelativeLayout) dialogView.findViewById(R.id.dimeninfo_rl);
        holder.cancelButton = (Button) dialogView.findViewById(R.id.button_share_cancle);
        // title3 is looked up through the dialog rather than dialogView; this works because
        // setDialogWindow has already made dialogView its content.
        holder.title3 = (TextView) shareDialog.findViewById(R.id.title3);
        holder.title3.setTextSize(shareTitleFontSize);
        if (holder.cancelButton != null && !TextUtils.isEmpty("fx_canclebtn_fontsize")) {
            holder.cancelButton.setTextSize(18);
        }

        // 取消窗体
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });


    }
}
