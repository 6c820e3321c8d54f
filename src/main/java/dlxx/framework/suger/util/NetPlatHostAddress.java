/*
 * Holds the addresses the app connects to: an XMPP host and port, a node service base URL, web
 * base URLs for images, downloads, plain and TLS requests, uploads and sg user requests, and the
 * WeChat open-platform API root. Every field is public, static and not final, so any class can
 * reassign it at runtime and later readers see the last value set.
 */
package dlxx.framework.suger.util;

/**
 * http、socket地址定义
 */
public class NetPlatHostAddress {
    public static String XMPP_SERVER_HOST = "xmpp.example";
    
    public static int XMPP_SERVER_PORT = 10003;
    public static String NODE_SERVER_URL = "https://203.0.113.10/netplatform-node/service/";
    
    public static String IMAGE_SERVER_HOST = "https://web.example/netplatform-web/";
    public static String DOWNLOAD_SERVER_HOST = "https://web.example/netplatform-web/";
    /**
     * These service URLs end in a slash, so a relative endpoint path can be appended directly.
     */
    public static String HTTP_HOST_NAME = "https://web.example/netplatform-web/service/";
    public static String HTTPS_HOST_NAME = "https://web.example/netplatform-web/service/";
    public static String UPLOADSERVER = "https://web.example/netplatform-web/service/";
    public static String APPSERVER = "";

    public static String   proCode = "10";
    
    public static String NATIONAL_SEND = "";
    public static String NO_NATIONAL_SEND = "";

    /**
     *  sg user http 请求url
     */
    public static String SG_HTTP_HOST_NAME = "https://web.example/netplatform-web/service/";
    public static String SG_DOWNLOAD_SERVER_HOST = "https://web.example/netplatform-web/service/";

    /**
     * 微信开放平台接口地址（用授权码换取access_token、取用户信息）
     */
    public static String WEIXIN_API_HOST = "https://api.weixin.qq.com/";
    
}
