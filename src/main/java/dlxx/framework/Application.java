/*
 * Sets up the app process. onCreate stores the application context and singleton in static fields,
 * fills in device and version info and starts Fresco. It then hands download setup, the server
 * request-code table, HTTP certificate setup and cache directory paths to a background pool, and
 * binds the push (XMPP) proxy service. The static ServiceConnection puts the bound binder into
 * XmppUtil and registers the event listener. On disconnect it broadcasts an arbitration request
 * and schedules a rebind two seconds later through a static Handler. The class also keeps an
 * ordered list of live activities so callers can fetch the most recently added one.
 */
package dlxx.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.facebook.FrescoConfigs;
import com.facebook.drawee.backends.pipeline.Fresco;

import dlxx.framework.suger.http.connection.xmpp.XmppResponse;
import dlxx.framework.suger.http.connection.xmpp.model.XmppEvent;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.http.https.HttpConnectionManager;
import dlxx.framework.suger.manager.DownloadController;
import dlxx.framework.suger.reciver.XmppStartArbitReceiver;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.ExternalStorage;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.IAidlService;
import dlxx.xmpp.IXmppEventListener;

import java.util.LinkedList;
import java.util.List;

public class Application extends android.app.Application {

    private final static String TAG = "Application1";
    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before the
     * framework has created the application object.
     */
    private static Application instance;
    /**
     * Copied into FusionField.OS_TYPE by initPhoneInfo.
     */
    private static final String OS_TYPE = "3";// 2 iOS 3 Android

    public static Application getInstance() {
        return instance;
    }

    /**
     * 更新栈底推送服务
     */
    protected static IXmppEventListener mIXmppEventListener = new IXmppEventListener.Stub() {

        // Called over binder by the push service with raw integers. Each int becomes an enum
        // through values()[i], so the service's numbering must match the declared order of
        // XmppEvent and XmppResponseCode. A value outside that range throws
        // ArrayIndexOutOfBoundsException inside this callback. The XmppResponse built here is only
        // logged and goes nowhere else.
        @Override
        public void onEvent(final int iEvent, int iResCode) throws RemoteException {
            XmppResponse xp = new XmppResponse();
            xp.setEvent(XmppEvent.values()[iEvent]);
            xp.setResponseCode(XmppResponseCode.values()[iResCode]);
            // Only these four codes get their own log line; any other code passes through the
            // switch untouched and shows up only in the summary log below.
            switch (XmppResponseCode.values()[iResCode]) {
                case NO_NETWORK:
                    Log.e(TAG, "mIXmppEventListener.onEvent() NO_NETWORK!");
                    break;
                case BAD_REQUEST:
                    Log.e(TAG, "mIXmppEventListener.onEvent() BAD_REQUEST!");
                    break;
                case SUCCESS:
                    Log.e(TAG, "mIXmppEventListener.onEvent() SUCCESS!");
                    break;
                case FAIL:
                    Log.e(TAG, "mIXmppEventListener.onEvent() FAIL!");
                    break;
            }
            Log.e(TAG, "mIXmppEventListener.onEvent() event=" + xp.getEvent() + ",response=" + xp.getResponseCode());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("cooker", "-------------------------------加载进来了------------");
        // The context must be stored first, because Fresco setup, initFileSystem and both service
        // callbacks read FusionField.mAppContext.
        FusionField.mAppContext = this;
        instance = this;
        //通用信息初始化
        initPhoneInfo();
        /**
         * @Description: 模块初始化
         */
        Fresco.initialize(FusionField.mAppContext, FrescoConfigs.getFrescoConfigs(FusionField.mAppContext));


        // This block runs on the shared downloading pool, so onCreate returns before it finishes.
        // Code that reads netPlatForm or the directory fields very early may find them not yet
        // filled. Inside, the steps run in order, and the HTTP manager is created before its
        // certificate names are loaded.
        FusionField.downloading_pool.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 * @Description: 下载初始化
                 */
                DownloadController.initialize(Application.this);
                //初始化网络平台码
                initAppServerCode();
                //初始化网络连接器
                HttpConnectionManager.getInstance();
                HttpConnectionManager.initCerNames();
                //初始化文件系统
                initFileSystem();
            }
        });
        //绑定推送服务
        XmppUtil.connectXmppProxy(this, connection);

    }

    @Override
    public void onTerminate() {
        // Termination is only logged; no unbinding or listener removal happens here.
        Log.e(TAG, "onTerminate() +++");
        super.onTerminate();
    }

    /**
     * 初始化栈底服务连接
     */
    public static ServiceConnection connection = new ServiceConnection() {

        // Order matters here. iservice is set from the binder first, then the listener is
        // registered, the arbitration package list is cleared and the XMPP connection is started.
        // Only after all that is the connected broadcast sent to other listeners.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            XmppUtil.iservice = IAidlService.Stub.asInterface(service);
            XmppUtil.addXmppListener(FusionField.mAppContext, null, mIXmppEventListener, -1);
            XmppStartArbitReceiver.clearPackageList();
            XmppUtil.initXmppConnection();
            //服务连接成功，通知其他监听该广播的进程，更新广播服务。
            Intent intent = new Intent("BROADCAST_XMPP_SERVICE_CONNECTED");
            FusionField.mAppContext.sendBroadcast(intent);
            Log.e(TAG, "ServiceConnection onServiceConnected() iservice=" + XmppUtil.iservice);
        }

        // Clears iservice so XmppUtil no longer holds the dead binder, then broadcasts
        // XMPP_START_ARBITION carrying this app's package name. It then posts message 1 to
        // reconnectXmppHandler with a 2000 ms delay. That message calls connectXmppProxy again
        // with this same connection, so each disconnect schedules one rebind attempt two seconds
        // later.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "ServiceConnection onServiceDisconnected() +++");
            XmppUtil.iservice = null;
            Intent intent = new Intent("XMPP_START_ARBITION");
            intent.putExtra("package", FusionField.mAppContext.getPackageName());
            FusionField.mAppContext.sendBroadcast(intent);
            reconnectXmppHandler.sendEmptyMessageDelayed(1, 2000);
        }

    };

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that initializes
     * this class. Only message 1 (rebind) is acted on; any other what value is ignored.
     */
    private static Handler reconnectXmppHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    XmppUtil.connectXmppProxy(FusionField.mAppContext, connection);
                    break;
            }

        }
    };

    /*
    * 初始化文件工程目录
    */
    private void initFileSystem() {
        // Each path is a named subfolder (apps, cache, audio, welcomepng) returned by
        // ExternalStorage.getSDCacheDir. This runs last in the background task, so these
        // FusionField paths are not assigned until the task reaches this step.
        FusionField.appFloderDir = ExternalStorage.getSDCacheDir(FusionField.mAppContext, "apps").getAbsolutePath();
        FusionField.appCacheDir = ExternalStorage.getSDCacheDir(this, "cache").getAbsolutePath();
        FusionField.audioDir = ExternalStorage.getSDCacheDir(this, "audio").getAbsolutePath();
        FusionField.welcomePngDir = ExternalStorage.getSDCacheDir(this, "welcomepng").getAbsolutePath();
    }

    /*
     * 初始化后台接口编码
     */
    private void initAppServerCode() {
        // 服务器接口封装引擎
        FusionField.netPlatForm.put("busUserDeviceAuth.do", "BUSUSERDEVICEAUTH"); // 用户设备验证
        // Keys are request paths and values are the codes paired with them. Most values are the
        // upper-cased stem, for example addPraise.do gives ADDPRAISE, but several are not.
        // bindingAccount.do gives INNERBINDINGACCOUNT, getRoomConfig.do gives GETGROUPCONFIG and
        // appnameV2.do keeps its mixed case. Each pair therefore has to be written out rather than
        // derived from the path.
        FusionField.netPlatForm.put("checkDeviceLocked.do", "CHECKDEVICELOCKED"); // 检测设备锁冻状态
        FusionField.netPlatForm.put("getAccountList.do", "GETACCOUNTLIST");
        FusionField.netPlatForm.put("getAppVersion.do", "GETAPPVERSION"); // 服务器端应用版本号获取
        FusionField.netPlatForm.put("registerAccount.do", "APPREGISTERACCOUNT");
        FusionField.netPlatForm.put("synchronizedGestureCode.do", "SYNCHRONIZEDGESTURECODE");
        FusionField.netPlatForm.put("getVerificationCode.do", "APPVERIFICATIONCODE");// 获取短信验证码
        FusionField.netPlatForm.put("getVerificationCode.do", "GETVERIFICATIONCODE");// 获取短信验证码
        FusionField.netPlatForm.put("userLogin.do", "APPUSERLOGIN");
        FusionField.netPlatForm.put("feedbackinfo.do", "FEEDBACKINFO");
        FusionField.netPlatForm.put("getCheckImage.do", "APPCHECKIMAGE");
        FusionField.netPlatForm.put("queryOfficeById.do", "QUERYOFFICEBYID");
        FusionField.netPlatForm.put("apptypename.do", "APPTYPENAME");
        FusionField.netPlatForm.put("appname.do", "APPNAME");
        FusionField.netPlatForm.put("queryWorkItemList.do", "QUERYWORKITEMLIST");
        FusionField.netPlatForm.put("deleteuserorappinfo.do", "DELETEUSERORAPPINFO");
        FusionField.netPlatForm.put("loginV3.do", "LOGINV3");
        FusionField.netPlatForm.put("cancleLogin.do", "CANCLELOGIN");
        FusionField.netPlatForm.put("queryBindingInfo.do", "QUERYBINDINGINFO");
        FusionField.netPlatForm.put("queryOfficeList.do", "QUERYOFFICELIST");
        FusionField.netPlatForm.put("queryBusUserInfoByName.do", "QUERYBUSUSERINFOBYNAME");
        FusionField.netPlatForm.put("uploadappinfo.do", "UPLOADAPPINFO");
        FusionField.netPlatForm.put("appsearch.do", "APPSEARCH");
        FusionField.netPlatForm.put("deBusUserDeviceAuth.do", "DEBUSUSERDEVICEAUTH");
        FusionField.netPlatForm.put("detail.do", "DETAIL");
        FusionField.netPlatForm.put("saveblock.do", "SAVEBLOCK");
        FusionField.netPlatForm.put("savefileinfo.do", "SAVEFILEINFO");
        FusionField.netPlatForm.put("upload.do", "UPLOAD");
        FusionField.netPlatForm.put("security.do", "SECURITY");
        FusionField.netPlatForm.put("sendSMSMessageV2.do", "SENDSMSMESSAGEV2");
        FusionField.netPlatForm.put("senSMSMessage.do", "SENSMSMESSAGE");
        FusionField.netPlatForm.put("defaultApp.do", "DEFAULTAPP");
        FusionField.netPlatForm.put("getComments.do", "GETCOMMENTS");
        FusionField.netPlatForm.put("addComment.do", "ADDCOMMENT");
        FusionField.netPlatForm.put("removeComment.do", "REMOVECOMMENT");
        FusionField.netPlatForm.put("answerfeedback.do", "ANSWERFEEDBACK");
        FusionField.netPlatForm.put("getFilepathList.do", "GETFILEPATHLIST");
        FusionField.netPlatForm.put("uploadimageandvideo.do", "UPLOADIMAGEANDVIDEO");
        FusionField.netPlatForm.put("bindingAccount.do", "INNERBINDINGACCOUNT");
        FusionField.netPlatForm.put("bindingAccount2.do", "BINDINGACCOUNT2");
        FusionField.netPlatForm.put("uploadUserHead.do", "UPLOADUSERHEAD");
        FusionField.netPlatForm.put("setUserInfo.do", "SETUSERINFO");
        FusionField.netPlatForm.put("getCheckImage2.do", "GETCHECKIMAGE2");
        FusionField.netPlatForm.put("getCheckImage3.do", "GETCHECKIMAGE3");
        FusionField.netPlatForm.put("loginV2.do", "LOGINV2");
        FusionField.netPlatForm.put("iOSPushMessage.do", "IOSPUSHMESSAGE");
        FusionField.netPlatForm.put("getUserAppInfo.do", "GETUSERAPPINFO");
        FusionField.netPlatForm.put("getAppStoreIntroduction.do", "GETAPPSTOREINTRODUCTION");
        FusionField.netPlatForm.put("searchCode.do", "SEARCHCODE");
        FusionField.netPlatForm.put("getapptype.do", "GETAPPTYPE");
        FusionField.netPlatForm.put("indexAdvertisement.do", "INDEXADVERTISEMENT");
        FusionField.netPlatForm.put("bindPushToken.do", "BINDPUSHTOKEN");
        FusionField.netPlatForm.put("searchUserByKeyword.do", "SEARCHUSERBYKEYWORD");
        FusionField.netPlatForm.put("getUserDetail.do", "GETUSERDETAIL");
        FusionField.netPlatForm.put("getUserByNameCode.do", "GETUSERBYNAMECODE");
        /********朋友圈相关********/
        FusionField.netPlatForm.put("removePraise.do", "REMOVEPRAISE");
        FusionField.netPlatForm.put("addPraise.do", "ADDPRAISE");
        FusionField.netPlatForm.put("getDynamicByGroup.do", "GETDYNAMICBYGROUP");
        FusionField.netPlatForm.put("addDynamic.do", "ADDDYNAMIC");
        FusionField.netPlatForm.put("getShellmotifs.do", "GETSHELLMOTIFS");
        FusionField.netPlatForm.put("getShellmotifDetail.do", "GETSHELLMOTIFDETAIL");
        FusionField.netPlatForm.put("addCollection.do", "ADDCOLLECTION");
        FusionField.netPlatForm.put("getCollections.do", "GETCOLLECTIONS");
        FusionField.netPlatForm.put("removeCollection.do", "REMOVECOLLECTION");
        FusionField.netPlatForm.put("getCopyRight.do", "GETCOPYRIGHT");

        FusionField.netPlatForm.put("getDownAndInstallAppList.do", "GETDOWNANDINSTALLAPPLIST");
        /********聊天相关********/
        FusionField.netPlatForm.put("getRoomMembers.do", "GETROOMMEMBERS");            //获取成员列表
        FusionField.netPlatForm.put("getRooms.do", "GETROOMS");                       //获取群列表
        FusionField.netPlatForm.put("removeMember.do", "REMOVEMEMBER");               //腾出群用户
        FusionField.netPlatForm.put("getHeadUrls.do", "GETHEADURLS");                 //获取头像
        FusionField.netPlatForm.put("removeDynamic.do", "REMOVEDYNAMIC");             //移除动态
        /********登录相关********/
        FusionField.netPlatForm.put("register.do", "REGISTER");                     //注册
        FusionField.netPlatForm.put("autologin.do", "AUTOLOGIN");                   //自动登录
        /********群聊相关********/
        FusionField.netPlatForm.put("getRoomsByMember.do", "GETROOMSBYMEMBER");        //获取用户所在房间
        FusionField.netPlatForm.put("getAllowedApp.do", "GETALLOWEDAPP");              //获取用户日志许可应用
        FusionField.netPlatForm.put("implicitLoginV1.do", "IMPLICITLOGINV1");          //隐式登录
        FusionField.netPlatForm.put("addMUCRoom.do", "ADDMUCROOM");                    //创建群
        FusionField.netPlatForm.put("delMUCMember.do", "DELMUCMEMBER");                //将用户从群组去除
        FusionField.netPlatForm.put("addMultiMember.do", "ADDMULTIMEMBER");            //添加用户进群
        FusionField.netPlatForm.put("delMUCRoom.do", "DELMUCROOM");                    //删除群
        FusionField.netPlatForm.put("getOrgAndUsers.do", "GETORGANDUSERS");            //获取部门和用户
        FusionField.netPlatForm.put("getOrgAndUsersContainSgcc.do", "GETORGANDUSERSCONTAINSGCC");
        FusionField.netPlatForm.put("getLocalOrgAndUsers.do", "GETLOCALORGANDUSERS");  //获取区域部门用户
        FusionField.netPlatForm.put("renameRoom.do", "RENAMEROOM");                    //修改群名称
        FusionField.netPlatForm.put("setDefault.do", "SETDEFAULT");                    //设置免打扰，消息免打扰
        FusionField.netPlatForm.put("updateMUCMember.do", "UPDATEMUCMEMBER");          //更新群成员

        /********其他未分类********/
        FusionField.netPlatForm.put("defaultDownLoadApp.do", "defaultDownLoadApp");
        FusionField.netPlatForm.put("busUserDeviceAuth2.do", "BUSUSERDEVICEAUTH2");
        FusionField.netPlatForm.put("busUserDeviceAuth3.do", "BUSUSERDEVICEAUTH3");
        FusionField.netPlatForm.put("getLocalUserID.do", "GETLOCALUSERID");             //获取当前用户在本省ID

        FusionField.netPlatForm.put("getPublicContactNumList.do", "GETPUBLICCONTACTNUMLIST");     //获取公共账号列表
        FusionField.netPlatForm.put("addNotice.do", "ADDNOTICE");                  //发送公告
        FusionField.netPlatForm.put("removeNotice.do", "REMOVENOTICE");            //删除公告
        FusionField.netPlatForm.put("getPublicContactNum.do", "GETPUBLICCONTACTNUM");     //获取公共账号信息
        FusionField.netPlatForm.put("sendPublicNumMsg.do", "SENDPUBLICNUMMSG");           //发送公共号消息

        /********空间应用未分类********/
        FusionField.netPlatForm.put("getPersonalAlbum.do", "GETPERSONALALBUM");
        FusionField.netPlatForm.put("getUserLogSwitch.do", "GETUSERLOGSWITCH");            //获取用户日志开关设置

        FusionField.netPlatForm.put("getNode.do", "GETNODE");                               //获取节点
        //获取微邦动态详细信息
        FusionField.netPlatForm.put("getDynamicDetail.do", "GETDYNAMICDETAIL");
        FusionField.netPlatForm.put("getUserInfoInJS.do", "GETUSERINFOINJS");
        //根据 用户App id 获取其对应的 App Frame id
        FusionField.netPlatForm.put("getAppframeIdsByJIDs.do", "GETAPPFRAMEIDSBYJIDS");

        /*
         * 应用中心
         */
        FusionField.netPlatForm.put("appnameV2.do", "appnameV2");            //应用中心（应用搜索页面）
        // appnameV2 and detailV2 keep mixed-case codes, unlike most entries, so lookups must use
        // these exact strings.
        FusionField.netPlatForm.put("detailV2.do", "detailV2");              //应用中心（应用详细页面）
        /**
         * 工作管理
         */
        FusionField.netPlatForm.put("sendWorkNotice.do", "SENDWORKNOTICE");        //工作管理
        FusionField.netPlatForm.put("readNotice.do", "READNOTICE");

        FusionField.netPlatForm.put("getNoticeReadInfo.do", "GETNOTICEREADINFO");

        FusionField.netPlatForm.put("troubleFree.do", "TROUBLEFREE");    ///提交免打扰指令

        FusionField.netPlatForm.put("getRoomConfig.do", "GETGROUPCONFIG");

        /***********定制皮肤********/
        FusionField.netPlatForm.put("getCover.do", "GETCOVER");

        /***********emojo********/
        FusionField.netPlatForm.put("getEmojiList.do", "GETEMOJILIST");
        FusionField.netPlatForm.put("getEmojiList.do", "GETEMOJILIST");
        /***********移动支付主worker********/
        FusionField.netPlatForm.put("userLoginV4.do", "USERLOGINV4");
        FusionField.netPlatForm.put("getVerCodeForBingTel.do", "GETVERCODEFORBINGTEL");
        FusionField.netPlatForm.put("userBindingTel.do", "USERBINDINGTEL");
        FusionField.netPlatForm.put("getSmsRegisterCode", "GETSMSREGISTERCODE");
        FusionField.netPlatForm.put("changePd2.do", "CHANGEPD2");
        FusionField.netPlatForm.put("userLoginV2.do", "USERLOGINV2");
        FusionField.netPlatForm.put("getCodeByForget.do", "GETCODEBYFORGET");
        FusionField.netPlatForm.put("validateSMSCode.do", "VALIDATESMSCODE");
        FusionField.netPlatForm.put("registerAccount2.do", "REGISTERACCOUNT2");
    }

    // 堆栈Activity管理
    private List<Activity> activities = new LinkedList<Activity>();

    // 向堆栈插入活动窗口
    public synchronized void addActivity(Activity activity) {
        // Appends to the end, so the list keeps registration order and its last element counts as
        // the top.
        activities.add(activity);
    }

    // 从堆栈内移除活动窗口
    public synchronized void removeActivity(Activity activity) {
        // Removes the first element equal to the argument; an activity that was never added leaves
        // the list unchanged.
        activities.remove(activity);
    }

    // 获取堆栈最顶端的活动窗口
    public synchronized Activity getTopActivity() {
        // Returns the most recently added activity still in the list, or null when none is
        // registered. All three list methods synchronize on this Application, so an add or remove
        // cannot interleave with this read.
        if (activities != null && activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    /**
     * 初始化一些通用参数
     */
    private void initPhoneInfo() {
        // Runs synchronously in onCreate right after the context is stored, so these FusionField
        // values are set before the background task starts and before any activity is created.
        FusionField.IMEI = DeviceUtil.getPhoneIMEI();
        FusionField.MAC_ADDRESS = DeviceUtil.getMacAddress();
        FusionField.DEVICE_ID = DeviceUtil.getDeviceId();
        Log.e(TAG, "initPhoneInfo() FusionField.DEVICE_ID=" + FusionField.DEVICE_ID);
        FusionField.OS_VERSION = DeviceUtil.SDK;
        FusionField.OS_TYPE = OS_TYPE;
        FusionField.BRAND = DeviceUtil.MODEL;
        FusionField.APP_VERSION = DeviceUtil.getVersionName();
        // Version name and code are read from the package manager with no flags. If the lookup
        // throws NameNotFoundException, the stack trace is printed and APK_VERSION_NAME and
        // APK_VERSION_CODE keep their earlier values. The fields assigned above are already set by
        // then.
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            FusionField.APK_VERSION_NAME = info.versionName;
            // The integer version code is stored as text, so a versionCode of 12 becomes "12".
            FusionField.APK_VERSION_CODE = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // lockStatus is reset to 0 on every process start.
        FusionField.lockStatus = 0;
        // Calls getDeviceId again for the log instead of reading the stored DEVICE_ID field.
        Logger.d("cooker", "guid: " + DeviceUtil.getDeviceId());
    }
}
