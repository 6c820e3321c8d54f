package dlxx.xmpp;

// 推送连接事件：XmppEvent与XmppResponseCode的序号
interface IXmppEventListener {
    void onEvent(int iEvent, int iResCode);
}
