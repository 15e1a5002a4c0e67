/* Stand-in for the card-reader host's SDK, which no registry serves: forwards to the host's callback. */
package jp.co.velralio.ssdk.iccd.plugin;

import android.os.RemoteException;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

public class CisNotifier {
	private final ICisNotify notify;

	public CisNotifier(ICisNotify notify) throws InvalidArgumentException {
		if (notify == null) {
			throw new InvalidArgumentException("notify must not be null.");
		}
		this.notify = notify;
	}

	public void notifyDeviceConnected(CisDeviceInfo deviceInfo) throws RemoteException {
		notify.notifyDeviceConnected(deviceInfo);
	}

	public void notifyDeviceDisconnected(CisDeviceInfo deviceInfo) throws RemoteException {
		notify.notifyDeviceDisconnected(deviceInfo);
	}

	public void notifyCardAttached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException {
		notify.notifyCardAttached(deviceInfo, cardInfo);
	}

	public void notifyCardDetached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException {
		notify.notifyCardDetached(deviceInfo, cardInfo);
	}
}
