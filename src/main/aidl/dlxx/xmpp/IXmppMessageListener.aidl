package dlxx.xmpp;

import dlxx.xmpp.MessageModel;

// 推送消息
interface IXmppMessageListener {
    void onMsg(in MessageModel msg);
}
