/* Stand-in for the card-reader host's SDK, which no registry serves: only what the plugin calls. */
package jp.co.velralio.ssdk.iccd.type;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;

public class CisDeviceInfo {
	private final String deviceId;
	private final String[] supportTypes;

	public CisDeviceInfo(String deviceId, String[] supportTypes) throws InvalidArgumentException {
		if (deviceId == null || deviceId.isEmpty()) {
			throw new InvalidArgumentException("deviceId must not be null or empty.");
		}
		if (supportTypes == null || supportTypes.length == 0) {
			throw new InvalidArgumentException("supportTypes must not be null or empty.");
		}
		this.deviceId = deviceId;
		this.supportTypes = supportTypes;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String[] getSupportTypes() {
		return supportTypes;
	}
}
