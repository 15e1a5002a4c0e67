/*
 * Checked exception for card operations that carries an integer error code with its message.
 */
package jp.co.velralio.advop.cisplugin.nfc.card;

public class CardException extends Exception {
	private final int errorCode;

	public CardException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
