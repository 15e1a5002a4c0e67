/*
 * Holds the one CisNotifier that the request handler sets on registration and that the device
 * state machine reads to send events.
 */
package jp.co.velralio.advop.cisplugin.nfc.cis;

import jp.co.velralio.ssdk.iccd.plugin.CisNotifier;

public class CisConnector {
	private CisNotifier notifier = null;

	public CisConnector() {
	}

	public void setCisNotifier(CisNotifier notifier) {
		this.notifier = notifier;
	}

	public CisNotifier getCisNotifier() {
		return notifier;
	}
}
