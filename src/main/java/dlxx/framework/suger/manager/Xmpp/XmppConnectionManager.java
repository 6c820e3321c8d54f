/*
 * Keeps one XMPP connection per XmppConnection value in a map that initConnection builds and
 * clearConn tears down. Each entry holds the configuration, the connection, its state and a packet
 * listener that stamps incoming packets with their account and passes them to
 * XmppPacketDispatchManager. initConnection must run before connectToServer can connect or the
 * auth-timeout flag can be read, though sendPacket calls it on demand. Overloads without an
 * account act on FusionField.currentConnection. Setup, connect and teardown lock
 * connectionLockObj, whereas login locks the instance itself, so the two do not exclude each
 * other.
 */
package dlxx.framework.suger.manager.Xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import dlxx.framework.suger.db.AppDbProdiver;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnInfo;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnection;
import dlxx.framework.suger.http.connection.xmpp.model.XmppConnectionState;
import dlxx.framework.suger.http.connection.xmpp.model.XmppResponseCode;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.AndroidConnectionConfiguration;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.Connection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.ConnectionListener;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.PacketListener;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPConnection;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.XMPPException;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.filter.PacketFilter;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Message;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.Packet;
import dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet.XMPPError;
import dlxx.framework.suger.manager.DBManager;
import dlxx.framework.suger.mode.Model;
import dlxx.framework.suger.service.XmppService;
import dlxx.framework.suger.util.FusionField;
import dlxx.framework.suger.util.Logger;
import dlxx.framework.suger.util.NetPlatHostAddress;
import dlxx.xmpp.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmppConnectionManager {
    private final String TAG = "XmppConnectionManager";

    /**
     * Taken from FusionField.mAppContext on the first initConnection and never replaced. While it
     * is null, conformActiveNetConn reports no network, so connectToServer fails.
     */
    private Context mContext = null;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static XmppConnectionManager xmppConnManager = new XmppConnectionManager();

    private Object connectionLockObj = new Object();

    /**
     * Null before initConnection and again after clearConn. The lookup helpers treat a null map as
     * having no connection and return null rather than throwing.
     */
    private Map<XmppConnection, XmppConnInfo> xmppConnInfos = null;

    /**
     * Precondition: initConnection has built the map, because both the map and the account's entry
     * are dereferenced without a null check. Login resets this flag before each attempt and reads
     * it when the attempt fails.
     */
    public void setAuthNoResponseFromServer(boolean bAuthTimeout, XmppConnection account) {
        xmppConnInfos.get(account).bAuthTimeout = bAuthTimeout;
    }

    public boolean isAuthNoResponseFromServer(XmppConnection account) {
        return xmppConnInfos.get(account).bAuthTimeout;
    }

    private XmppConnectionManager() {
    }

    public static XmppConnectionManager getInstance() {
        return xmppConnManager;
    }


    /**
     * Returns the live connection for the account, or null when the map is not built or lacks the
     * account; only the unbuilt-map case is logged.
     */
    public Connection getConnection(XmppConnection account) {
        XMPPConnection xmppConnection = null;

        if (xmppConnInfos != null) {
            XmppConnInfo xmppConnInfo = xmppConnInfos.get(account);
            if (xmppConnInfo != null) {
                xmppConnection = xmppConnInfo.xmppConn;
            }
        } else {
            Logger.w("getConnection return null");
        }
        return xmppConnection;
    }

    public Connection getConnection() {
        return getConnection(FusionField.currentConnection);
    }

    private XmppConnInfo getXmppConnInfo(XmppConnection account) {
        if (xmppConnInfos != null) {
            return xmppConnInfos.get(account);
        } else {
            return null;
        }
    }

    /**
     * Null when the map is not built; otherwise the entry's state, which starts at CONNECTION_INIT
     * and is moved on by connectToServer and clearConn.
     */
    public XmppConnectionState getConnState(XmppConnection account) {
        XmppConnectionState xmppConnectionState = null;
        if (xmppConnInfos != null) {
            XmppConnInfo xmppConnInfo = xmppConnInfos.get(account);
            if (xmppConnInfo != null) {
                xmppConnectionState = xmppConnInfo.mConnstate;
            }
        }
        return xmppConnectionState;
    }

    public XmppConnectionState getConnState() {
        return getConnState(FusionField.currentConnection);
    }

    /**
     * Builds the map only when it is null, so repeated calls keep existing connections and a call
     * after clearConn starts fresh ones. Every account gets the same host and port from
     * NetPlatHostAddress, with the host passed again as the last constructor argument.
     */
    public void initConnection() {
        synchronized (connectionLockObj) {
            Logger.i("xmpp", "XMPP Init Connection ...");
            if (mContext == null) {
                mContext = FusionField.mAppContext;
            }

            if (xmppConnInfos == null) {
                Logger.i("xmpp", "xmppConnInfos init ...");
                xmppConnInfos = new HashMap<XmppConnection, XmppConnInfo>();
                // One entry per enum value, so after this loop every account has a connection
                // object, though none is connected yet.
                XmppConnection[] connections = XmppConnection.values();
                int length = connections.length;
                for (int i = 0; i < length; i++) {
                    XmppConnection account = connections[i];
                    XmppConnInfo xmppConnInfo = new XmppConnInfo();

                    Log.e(TAG, "NetPlatHostAddress.XMPP_SERVER_HOST=" + NetPlatHostAddress.XMPP_SERVER_HOST);
                    Log.e(TAG, "NetPlatHostAddress.XMPP_SERVER_PORT=" + NetPlatHostAddress.XMPP_SERVER_PORT);

                    xmppConnInfo.connConfig = new AndroidConnectionConfiguration(NetPlatHostAddress.XMPP_SERVER_HOST, NetPlatHostAddress.XMPP_SERVER_PORT, NetPlatHostAddress.XMPP_SERVER_HOST);
                    xmppConnInfo.connConfig.setSASLAuthenticationEnabled(false);
                    xmppConnInfo.connConfig.setCompressionEnabled(false); // disable compression
                    xmppConnInfo.connConfig.setDebuggerEnabled(true);
                    xmppConnInfo.xmppConn = new XMPPConnection(xmppConnInfo.connConfig);

                    // The reconnect callbacks only log. Either kind of close asks XmppService to
                    // reconnect when its instance exists. clearConn clears these listeners before
                    // disconnecting, so a deliberate teardown does not reach these calls.
                    xmppConnInfo.xmppConn.getConnectionListeners().add(new ConnectionListener() {
                        public void reconnectionSuccessful() {
                            Logger.d("xmpp", "my-----reconnectionSuccessful ");
                        }

                        public void reconnectionFailed(Exception e) {
                            Logger.d("xmpp", "my-----reconnectionFailed " + e);
                        }

                        public void reconnectingIn(int seconds) {
                            Logger.d("xmpp", "my-----reconnectingIn " + seconds);
                        }

                        public void connectionClosedOnError(Exception e) {
                            Logger.d("xmpp", "my-----connectionClosedOnError " + e);
                            XmppService xmppService = XmppService.getInstance();
                            if (xmppService != null) {
                                xmppService.reconnect();
                            }
                        }

                        public void connectionClosed() {
                            Logger.d("xmpp", "my-----connectionClosed ");
                            XmppService xmppService = XmppService.getInstance();
                            if (xmppService != null) {
                                xmppService.reconnect();
                            }
                        }
                    });

                    xmppConnInfo.mConnstate = XmppConnectionState.CONNECTION_INIT;
                    // Attaches the dispatch listener only when the entry lacks a listener or
                    // filter, so a connection that already has both does not get a second one.
                    if (xmppConnInfo.packetListener == null
                            || xmppConnInfo.packetFilter == null) {
                        initListeners(account, xmppConnInfo);
                        addPacketListener(xmppConnInfo);
                    }

                    xmppConnInfos.put(account, xmppConnInfo);
                }
            }
        }
    }

    /**
     * Registers nothing unless listener, filter and connection are all present.
     */
    private void addPacketListener(XmppConnInfo xmppConnInfo) {
        if (xmppConnInfo.packetListener != null
                && xmppConnInfo.packetFilter != null
                && xmppConnInfo.xmppConn != null) {
            xmppConnInfo.xmppConn.addPacketListener(
                    xmppConnInfo.packetListener,
                    xmppConnInfo.packetFilter);
        }
    }

    /**
     * The listener captures the account so each packet is stamped with the connection it arrived
     * on before parsePacket sees it. The filter accepts every packet, so all incoming traffic is
     * dispatched.
     */
    private void initListeners(final XmppConnection account, XmppConnInfo xmppConnInfo) {
        xmppConnInfo.packetListener = new PacketListener() {
            public void processPacket(Packet packet) {
                packet.setXmppConnection(account);
                parsePacket(packet);
            }
        };

        xmppConnInfo.packetFilter = new PacketFilter() {
            public boolean accept(Packet packet) {
                return true;
            }
        };
    }

    private void replyToServer(Packet packet) {
        if (packet instanceof Message) {
            Message msg = (Message) packet;
            Message confirm = new Message(packet.getFrom(), Message.Type.normal);
            confirm.setBody(msg.getPacketID()); // 回执
            Connection connection = this.getConnection();
            if (connection != null) {
                connection.sendPacket(confirm);
            }
        }
    }

    /**
     * Order matters: listeners go first, then the connection is disconnected, then the entry's
     * fields are nulled, and finally the map is dropped so the next initConnection rebuilds
     * everything. With the map already null, every lookup returns null, so a second call only
     * logs.
     */
    public void clearConn() {
        synchronized (connectionLockObj) {
            for (final XmppConnection account : XmppConnection.values()) {
                Logger.d(TAG, "Clear entire xmpp connection");
                removeListener(account);
                if (getConnection(account) != null) {
                    getConnection(account).disconnect();
                }

                XmppConnInfo xmppConnInfo = getXmppConnInfo(account);
                if (xmppConnInfo != null) {
                    getXmppConnInfo(account).mConnstate = XmppConnectionState.NO_CONNECTION;
                    getXmppConnInfo(account).connConfig = null;
                    getXmppConnInfo(account).xmppConn = null;
                }
            }

            if (xmppConnInfos != null) {
                xmppConnInfos.clear();
                xmppConnInfos = null;
            }
        }
    }

    /**
     * Acts only while a packet listener is registered. It also clears every connection listener,
     * including the reconnect listener from initConnection, and nulls the listener and filter so
     * the entry reads as unattached.
     */
    private void removeListener(XmppConnection account) {
        XmppConnInfo xmppConnInfo = getXmppConnInfo(account);
        if (xmppConnInfo != null
                && xmppConnInfo.xmppConn != null
                && xmppConnInfo.packetListener != null) {
            xmppConnInfo.xmppConn.removePacketListener(xmppConnInfo.packetListener);

            xmppConnInfo.xmppConn.getConnectionListeners().clear();

            xmppConnInfo.packetListener = null;
            xmppConnInfo.packetFilter = null;
        }
    }

    /**
     * Every incoming packet, with its account already set by the listener, is forwarded with
     * RECEIVE_RESPONSE; no filtering happens here.
     */
    private void parsePacket(Packet packet) {
        Log.e(TAG, "parsePacket() packet=" + packet);

        XmppPacketDispatchManager.dispatchResponse(packet, XmppResponseCode.RECEIVE_RESPONSE);
    }

    private boolean msgIsAlreadyExist(Packet packet) {
        boolean msgIsAlreadyExist = false;

        ArrayList<Model> models = DBManager.getInstance().select(
                AppDbProdiver.MessagesColumns.CONTENT_URI,
                " msg_id=? ", new String[]{packet.getPacketID()},
                MessageModel.class);
        if (models != null && models.size() > 0) {
            msgIsAlreadyExist = true;
        }

        return msgIsAlreadyExist;
    }

    /**
     * Checks run in order: a null packet gives BAD_REQUEST, a false FusionField.isNetworkConnected
     * gives NO_NETWORK, and otherwise an unconnected account is built and connected on demand. For
     * example, with the network flag set but the server unreachable, connectToServer returns false
     * and the result is NOT_XMPP_CONNECT. SUCCESS only means the packet was handed to the
     * connection, and it does not require a prior login.
     */
    public XmppResponseCode sendPacket(Packet packet, XmppConnection account) {
        XmppResponseCode xmppResponseCode;

        if (packet == null) {
            xmppResponseCode = XmppResponseCode.BAD_REQUEST;
        } else if (!FusionField.isNetworkConnected) {
            xmppResponseCode = XmppResponseCode.NO_NETWORK;
        } else {
            boolean bConnect = isConnected(account);
            if (!bConnect) {
                // initConnection does nothing when the map already exists, so this only rebuilds
                // after clearConn or before the first setup.
                initConnection();
                bConnect = connectToServer(account);
            }

            boolean bAuthNeeded = false;

            if (!bConnect) {
                xmppResponseCode = XmppResponseCode.NOT_XMPP_CONNECT;
            } else if (bAuthNeeded) {
                xmppResponseCode = XmppResponseCode.NOT_AUTH;
            } else {
                getConnection(account).sendPacket(packet);
                xmppResponseCode = XmppResponseCode.SUCCESS;
            }
        }

        return xmppResponseCode;
    }

    public XmppResponseCode sendPacket(Packet packet) {
        return sendPacket(packet, FusionField.currentConnection);
    }

    /**
     * Relies on the FusionField.isNetworkConnected flag, not on ConnectivityManager, so it reports
     * false whenever that flag is false, even if the socket is still open.
     */
    public boolean isConnected(XmppConnection account) {
        boolean connected = false;
        if (FusionField.isNetworkConnected) {
            Connection conn = getConnection(account);
            if (conn != null
                    && conn.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    public boolean isConnected() {
        return isConnected(FusionField.currentConnection);
    }


    public boolean isLogin() {
        return isLogin(FusionField.currentConnection);
    }

    /**
     * Goes through the singleton, which is this same instance, and needs both a connection and
     * authentication.
     */
    public boolean isLogin(XmppConnection account) {
        return XmppConnectionManager.getInstance().isConnected(account)
                && XmppConnectionManager.getInstance().isAuthenticated(account);
    }


    /**
     * Returns true at once for an open connection and false without an active network. Otherwise
     * it connects, moving the state to CONNECTING and then CONNECTED. An XMPPException leaves
     * DISCONNECTED, or NET_IS_NESTED when the error code is 504. If the map is not built, the
     * connection is null, nothing is tried and the result is false.
     */
    public boolean connectToServer(XmppConnection connection) {
        synchronized (connectionLockObj) {
            Connection xmppConnection = getConnection(connection);
            boolean bResultCode = false;
            if (xmppConnection != null
                    && xmppConnection.isConnected()) {
                bResultCode = true;
            } else if (!this.conformActiveNetConn()) {
                bResultCode = false;
            } else {
                try {
                    if (xmppConnection != null
                            && !xmppConnection.isConnected()) {
                        Logger.d("xmpp", "connecting to server => " + connection);
                        getXmppConnInfo(connection).mConnstate = XmppConnectionState.CONNECTING;
                        xmppConnection.connect();
                        bResultCode = true;
                        Logger.d("xmpp", "connected!!!");
                        getXmppConnInfo(connection).mConnstate = XmppConnectionState.CONNECTED;
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    bResultCode = false;
                    XmppConnInfo xmppConnInfo = getXmppConnInfo(connection);
                    if (xmppConnInfo != null) {
                        xmppConnInfo.mConnstate = XmppConnectionState.DISCONNECTED;

                        if (e != null) {
                            XMPPError xmppError = e.getXMPPError();
                            if (xmppError != null && xmppError.getCode() == 504) {
                                getXmppConnInfo(connection).mConnstate = XmppConnectionState.NET_IS_NESTED;
                            }
                        }
                    }

                    Logger.e("xmpp", "connecting to server failed");
                }
            }
            return bResultCode;
        }
    }

    public boolean connectToServer() {
        return connectToServer(FusionField.currentConnection);
    }

    /**
     * Asks Android's ConnectivityManager for the active network, unlike the isNetworkConnected
     * flag used elsewhere. Returns false when mContext, the service or the network info is
     * missing.
     */
    private boolean conformActiveNetConn() {
        boolean hasConn = false;
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    hasConn = true;
                }
            }
        }

        return hasConn;
    }

    public synchronized XmppResponseCode login(String username, String password) {
        return login(username, password, FusionField.currentConnection);
    }

    /**
     * Needs an open connection, else NOT_XMPP_CONNECT. An authenticated account returns SUCCESS
     * without logging in again. A failed login returns NOT_AUTH, logging only when the
     * auth-timeout flag was set during the attempt.
     */
    public synchronized XmppResponseCode login(String username, String password, XmppConnection account) {
        XmppResponseCode xmppResponseCode;
        try {
            if (!this.isConnected(account)) {
                Logger.d(TAG, "have not create connection");
                xmppResponseCode = XmppResponseCode.NOT_XMPP_CONNECT;
            } else if (this.isAuthenticated(account)) {
                Logger.i(TAG, account + " Service is already login");
                xmppResponseCode = XmppResponseCode.SUCCESS;
            } else {
                // Cleared first so a true value seen in the catch block comes from this attempt,
                // not an earlier one.
                this.setAuthNoResponseFromServer(false, account);
                getConnection(account).login(username, password);
                Logger.d(TAG, "authenticated!");
                Logger.d(TAG, "getHost!" + getConnection(account).getHost());
                Logger.d(TAG, "getServiceName!" + getConnection(account).getServiceName());
                // One field shared by all accounts, so the last successful login decides what
                // getServiceName returns.
                mServiceName = getConnection(account).getServiceName();
                xmppResponseCode = XmppResponseCode.SUCCESS;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            if (this.isAuthNoResponseFromServer(account)) {
                Logger.i(TAG, "auth no response from server, reconnect.");
            }
            xmppResponseCode = XmppResponseCode.NOT_AUTH;
        }
        return xmppResponseCode;
    }

    /**
     * Parsed as (network flag && connection && SASL object) ? isAuthenticated : false, so any
     * missing piece gives false without touching a null connection.
     */
    public boolean isAuthenticated(XmppConnection account) {
        return FusionField.isNetworkConnected && getConnection(account) != null &&
                getConnection(account).getSASLAuthentication() != null ?
                getConnection(account).isAuthenticated() : false;
    }

    public boolean isAuthenticated() {
        return this.isAuthenticated(FusionField.currentConnection);
    }

    public void releaseConn() {
        clearConn();
    }


    /**
     * Null until the first successful login; clearConn leaves it unchanged.
     */
    private String mServiceName;

    public String getServiceName() {
        return mServiceName;
    }

    /**
     * Returns the connection ID, or an empty string rather than null when there is no connection
     * or no ID yet; each of those cases is logged.
     */
    public String getSessionid(XmppConnection account) {
        String session = "";
        if (getConnection(account) != null) {
            if (getConnection(account).getConnectionID() != null) {
                session = getConnection(account).getConnectionID();
            } else {
                Logger.e(TAG, "getConnectionID null");
            }
        } else {
            Logger.e(TAG, "getConnection null");
        }

        return session;
    }

    public String getSessionid() {
        return getSessionid(FusionField.currentConnection);
    }

}
