/*
 * Handles incoming XMPP message packets for a single shared instance. handleResponse first drops
 * messages addressed to another user, then checks the in-memory pkids list and the stored messages
 * for duplicates. A new message is converted to a MessageModel, inserted through DBManager and
 * handed to ConnectionManager for notification. Every message that passes the target filter,
 * duplicate or not, is then acknowledged through replyMessage. Handlers can also be registered so
 * that UI messages can be posted to each of them.
 */
package dlxx.framework.suger.manager;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.http.connection.xmpp.PacketResponse;
import dlxx.framework.suger.http.connection.xmpp.XmppResponseHandler;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.Connection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPException;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Message;
import dlxx.framework.suger.manager.Xmpp.XmppConnectionManager;
import dlxx.framework.suger.mode.AccountModel;
import dlxx.framework.suger.util.DeviceUtil;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.SQLiteUtils;
import dlxx.framework.suger.util.XmppUtil;
import dlxx.xmpp.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageManager implements XmppResponseHandler {
    private static final String TAG = "MessageManager";

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static MessageManager instance;

    private int USER_TYPE = 1002; 
    
    /**
     * Ids of messages seen since this instance was created. Only isDuplicateMessageInCache reads
     * or extends it, and it runs inside the synchronized handleResponse.
     */
    private List<String> pkids = new ArrayList<String>();
    
    /**
     * Targets of sendUIMessage. The field is public, so registerHandler rebuilds it if it has been
     * set to null.
     */
    public ArrayList<Handler> mHandlerList = new ArrayList<Handler>();
    
    
    private MessageManager() {
        
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }
    
    /**
     * Synchronized on the singleton, so packets are handled one at a time and the pkids
     * check-and-add never interleaves.
     */
    @Override
    public synchronized void handleResponse(PacketResponse res) {
        
        Message msg = (Message) res.getPacket();
        
		Log.e("devuser", "handleResponse() msg.toString()=" + msg.toString());
		Log.e("devuser", "handleResponse() msg.getSendTarget()="
				+ msg.getSendTarget());

		// The target filter applies only when the send target is empty. A non-empty user_id is
		// compared with the logged-in user's nameCode, or with the device id when no user is
		// logged in. For example, user_id "A" against nameCode "B" returns here with no reply,
		// while an empty user_id always passes.
		if (TextUtils.isEmpty(msg.getSendTarget())) {

			AccountModel accountModel = FusionField.loginUser;
			Log.e("devuser", "handleResponse() 111 accountModel.nameCode="
					+ (accountModel != null ? accountModel.nameCode : null));
			if (accountModel != null
					&& !TextUtils.isEmpty(accountModel.nameCode)) {
				if (!TextUtils.isEmpty(msg.getUser_id())
						&& !msg.getUser_id().equals(accountModel.nameCode)) {
					Logger.w("不是发给自己的消息----" + msg.getPkid() + "----"
							+ msg.getBody());
					return;
				}
			} else {
				Log.e("devuser", "handleResponse() 222");
				if (!TextUtils.isEmpty(msg.getUser_id())
						&& !msg.getUser_id().equals(DeviceUtil.getDeviceId())) {
					Logger.w("不是发给自己的消息----" + msg.getPkid() + "----"
							+ msg.getBody());
					return;
				}
			}
		}
        
        // The in-memory check runs first and records the pkid as a side effect. Duplicates found
        // either in memory or in the database are still acknowledged through replyMessage but are
        // not stored again.
        if(isDuplicateMessageInCache(msg)){
        	Logger.d(TAG, "111重复消息----" + msg.getPkid() + "----"
                    + msg.getBody());
        	Logger.w("111DuplicateMessage----" + msg.getPkid() + "----" + msg.getBody());
            replyMessage(msg);
            return;
        }
        if(isDuplicateMessage(msg)){
            Logger.d(TAG, "重复消息----" + msg.getPkid() + "----"
                    + msg.getBody());
            Logger.w("重复消息----" + msg.getPkid() + "----" + msg.getBody());
            replyMessage(msg);
            return;
        }

        // A non-numeric subject type throws out of this method after the pkid was already
        // recorded, so a later redelivery of that message is treated as a duplicate.
        int subjectType = Integer.parseInt(msg.getSubjectType());
        
        MessageModel msgModel = convertMessageToModel(msg);
        
        Logger.e("subjectType=" + subjectType);
        Logger.e("model.msg_body_type=" + msgModel.msg_body_type);
        
        
		Uri insertUri = DBManager.getInstance().insert(
				AppDbProdiver.MessagesColumns.CONTENT_URI, msgModel);
		
		// The notification is sent whatever insert returned.
		ConnectionManager cm = ConnectionManager.getInstance(FusionField.mAppContext);
		if(cm!=null){
			cm.NotifyMsg(msgModel);
		}
		
        
        Logger.e("processNoticeMessage() insertUri=" + insertUri);
        // The acknowledgement goes out only after the message has been stored and the notification
        // sent.
        replyMessage(msg);
        
        Logger.w("--handleResponse----end--");
    }
    /**
     * 转换成model
     * @param msg
     * @return
     */
    private MessageModel convertMessageToModel(Message msg){
    	MessageModel msgModel = new MessageModel();
    	msgModel.msg_title = msg.getTitle();
    	msgModel.msg_body = msg.getBody();
    	msgModel.msg_type = Integer.parseInt(msg.getSubjectType());
        msgModel.timestamp = msg.getPushTime();
        try {
            // If the message type is not numeric, msg_body_type keeps the model's default value.
            msgModel.msg_body_type = Integer.parseInt(msg.getMessageType());
        } catch (NumberFormatException e) {
            Logger.w(TAG, "message type is not a number: " + msg.getMessageType());
        }
        msgModel.read = 0;
        // app_id and msg_id are assigned only when non-empty, so otherwise the model's own
        // defaults remain.
        if (!TextUtils.isEmpty(msg.getAppId())) {
			msgModel.app_id = msg.getAppId();
		}

		msgModel.sub_title = msg.getSubTitle();
		msgModel.sub_url = msg.getSubUrl();

		msgModel.version = msg.getVersion();
		msgModel.update_url = msg.getAddress();
		
		msgModel.isOffLineMsg = msg.getOffLineMsg();
		msgModel.user_id = msg.getUser_id();
		
		if(!TextUtils.isEmpty(msg.getPkid())){
			msgModel.msg_id = msg.getPkid();
		}
    	
		
    	return msgModel;
    }
    
    public void registerHandler(Handler handler){
    	if(handler!=null){
    		if (mHandlerList == null) {
    			mHandlerList = new ArrayList<Handler>();
			}
    		// Duplicate handlers are not added.
    		if(!mHandlerList.contains(handler)){
    			synchronized (mHandlerList) {
    				mHandlerList.add(handler);
    			}
    		}
    	}
    }
    
    public void unRegisterHandler(Handler handler){
    	if(mHandlerList!=null&&mHandlerList.contains(handler)){
    		synchronized (mHandlerList) {
    			mHandlerList.remove(handler);
			}
    	}
    }
    
    private void sendUIMessage(int what, Object obj){
    	// Each non-null handler gets its own Message with the same what and obj.
    	for(Handler handler :mHandlerList){
    		if(handler!=null){
    			handler.sendMessage(handler.obtainMessage(what, obj));
    		}
    	}
    }
    

    private void replyMessage(Message msg) {
        // A reply is sent only for a message with a pkid and while a connection exists. An
        // XMPPException is logged and swallowed, so the caller goes on.
        if (msg != null && !TextUtils.isEmpty(msg.getPkid())) {
            Connection conn = XmppConnectionManager.getInstance().getConnection();
            if (conn != null) {
                try {
                    XmppUtil.replyMessagePacket(msg);
                    Logger.w("--replyMessage----ok--");
                } catch (XMPPException e) {
                    e.printStackTrace();
                    Logger.w("--replyMessage----fail--");
                }
            }
        }
    }
    
    private boolean isDuplicateMessage(Message msg){
        // Without a pkid a message never counts as a duplicate in the database.
        if(msg!=null && !TextUtils.isEmpty(msg.getPkid())){
    		return SQLiteUtils.findMessageByMsgId(msg.getPkid());
        }
        return false;
    }
    
    private boolean isDuplicateMessageInCache(Message msg){
    	// Messages without a pkid are never recorded, so they pass this check every time.
    	if(!TextUtils.isEmpty(msg.getPkid())){
    		if(pkids.contains(msg.getPkid())){
    			return true;
    		}else{
    			pkids.add(msg.getPkid());
    		}
    	}
    	
    	
    	return false;
    }
}
