/* Stand-in for the card-reader host's SDK, which no registry serves: the host's callback. */
package jp.co.velralio.ssdk.iccd.plugin;

import android.os.RemoteException;

import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

public interface ICisNotify {
	void notifyDeviceConnected(CisDeviceInfo deviceInfo) throws RemoteException;

	void notifyDeviceDisconnected(CisDeviceInfo deviceInfo) throws RemoteException;

	void notifyCardAttached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException;

	void notifyCardDetached(CisDeviceInfo deviceInfo, CisCardInfo cardInfo) throws RemoteException;
}
