/*
 * Checked exception for device operations that carries an integer error code with its message.
 */
package jp.co.velralio.advop.cisplugin.nfc.device;

public class DeviceException extends Exception {
	private final int errorCode;

	public DeviceException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
