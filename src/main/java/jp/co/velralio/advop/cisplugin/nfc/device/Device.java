/*
 * Describes the single card reader the plugin reports: a fixed ID, a fixed detection mode and the
 * list of card technologies it supports.
 */
package jp.co.velralio.advop.cisplugin.nfc.device;

public class Device {
	private static final String ID = "TOPPAN_CARD_RW";
	private final static int DETECTION_MODE = 100;
	private final static String SUPPORT_TYPES[] = new String[] {
			"MifareClassic",
			"MifareUltralight",
			"NfcA",
			"NfcF"
	};

	Device() {
	}

	public String getId() throws DeviceException {
		return ID;
	}

	public int getDetectionMode() throws DeviceException {
		return DETECTION_MODE;
	}

	/**
	 * Hands out the shared static array itself, so a caller that changes its elements changes them
	 * for every later caller.
	 */
	public String[] getSupportCardTypes() {
		return SUPPORT_TYPES;
	}
}
