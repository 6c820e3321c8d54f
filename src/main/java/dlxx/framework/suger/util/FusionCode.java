/*
 * Holds mutable static settings; the role code and address fields start as copies of
 * NetPlatHostAddress values.
 */
package dlxx.framework.suger.util;

/**
 * 全局常量与服务地址
 */
public class FusionCode {

	// 客户端用户类型
	public static int VERSION_TYPE = 1000;

	public static String roleCode = NetPlatHostAddress.proCode;

	// 是否允许横竖屏切换
	public static boolean IS_CAN_OVERTURN = true;

	/**
	 * 服务地址，取自NetPlatHostAddress；与其一样可在运行时改指
	 */
	public static class Address {
		/**
		 * Each value is copied when Address is first initialized, so later reassigning a
		 * NetPlatHostAddress field does not change it here.
		 */
		public static String SG_HTTP_HOST_NAME = NetPlatHostAddress.SG_HTTP_HOST_NAME;
		public static String APPSERVER = NetPlatHostAddress.HTTP_HOST_NAME;
		public static String HTML_APPSERVER = NetPlatHostAddress.HTTP_HOST_NAME;
		public static String UPLOADSERVICE = NetPlatHostAddress.UPLOADSERVER;
		public static String DOWNLOAD_SERVER_HOST = NetPlatHostAddress.DOWNLOAD_SERVER_HOST;
		public static String appcodeIM = "IM";
	}
}
