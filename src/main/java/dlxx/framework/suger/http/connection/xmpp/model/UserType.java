/*
 * Enumerates user kinds; toString returns the numeric code, so GUEST prints as "1".
 */
package dlxx.framework.suger.http.connection.xmpp.model;

public enum UserType {

	GUEST(1);
	private int userType;

	private UserType(int userType) {
		this.userType = userType;
	}

	public String toString() {
		return String.valueOf(this.userType);
	}
}
