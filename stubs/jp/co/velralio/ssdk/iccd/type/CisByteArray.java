/* Stand-in for the card-reader host's SDK, which no registry serves: only what the plugin calls. */
package jp.co.velralio.ssdk.iccd.type;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;

public class CisByteArray {
	private final byte[] byteArray;

	public CisByteArray(byte[] byteArray) throws InvalidArgumentException {
		if (byteArray == null || byteArray.length == 0) {
			throw new InvalidArgumentException("byteArray must not be null or empty.");
		}
		this.byteArray = byteArray;
	}

	public byte[] getByteArray() {
		return byteArray;
	}
}
