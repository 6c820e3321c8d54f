/*
 * Declares a login call and the registration and removal of XmppListener callbacks.
 */
package dlxx.framework.suger.manager.Xmpp;

import dlxx.framework.suger.http.connection.xmpp.XmppListener;

public interface XmppInterface {
    public void login(String username, String pwd);
    public void registerCallback(XmppListener iCallback);
    public void unRegisterCallback(XmppListener iCallback);
}
