package dlxx.xmpp;

import dlxx.xmpp.IXmppEventListener;
import dlxx.xmpp.IXmppMessageListener;

// 推送服务：按调用者登记监听，并让服务登录推送服务器
interface IAidlService {
    void addConnectionContext(String strPackageClass, IXmppEventListener eventListener,
            IXmppMessageListener msgListener, int msgType);
    void removeConnectionContext(String strPackageClass);
    void removeAllConnectionContext(String strPackage);
    void initXmppConnection();
}
