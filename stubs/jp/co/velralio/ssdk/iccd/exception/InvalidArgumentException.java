/* Stand-in for the card-reader host's SDK, which no registry serves: only what the plugin calls. */
package jp.co.velralio.ssdk.iccd.exception;

public class InvalidArgumentException extends Exception {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
