/*
 * Unchecked exception carrying a response string; only this package can construct it.
 */
package dlxx.framework.suger.util;

public class ParseException extends RuntimeException {

	public String response;

	ParseException(String response) {
		this.response = response;
	}
}
