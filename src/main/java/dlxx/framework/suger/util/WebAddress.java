/*
 * Parses an address into scheme, host, optional port and path, then rebuilds it in toString.
 */
package dlxx.framework.suger.util;

/**
 * 规范化的网址：补全协议，校验主机，转义空格
 */
public class WebAddress {

	private String mScheme;
	private String mHost;
	private int mPort = -1;
	private String mPath;

	public WebAddress(String address) throws ParseException {
		if (address == null) {
			throw new ParseException("address is null");
		}
		String rest = address.trim();
		int sep = rest.indexOf("://");
		// sep > 0 requires a non-empty scheme; without "://" the scheme defaults to http.
		if (sep > 0) {
			mScheme = rest.substring(0, sep).toLowerCase();
			rest = rest.substring(sep + 3);
		} else {
			mScheme = "http";
		}
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		mPath = slash < 0 ? "/" : rest.substring(slash);
		int at = authority.lastIndexOf('@');
		if (at >= 0) {
			authority = authority.substring(at + 1);
		}
		int colon = authority.lastIndexOf(':');
		// A colon before ']' belongs to a bracketed IPv6 host, so "[::1]" keeps port -1.
		if (colon >= 0 && authority.indexOf(']') < colon) {
			try {
				mPort = Integer.parseInt(authority.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new ParseException("Bad port: " + address);
			}
			authority = authority.substring(0, colon);
		}
		if (authority.length() == 0) {
			throw new ParseException("Bad address: " + address);
		}
		mHost = authority;
		mPath = mPath.replace(" ", "%20");
	}

	@Override
	public String toString() {
		String port = mPort < 0 ? "" : ":" + mPort;
		return mScheme + "://" + mHost + port + mPath;
	}
}
