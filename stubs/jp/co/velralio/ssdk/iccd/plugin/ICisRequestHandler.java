/*
 * Stand-in for the card-reader host's SDK, which no registry serves: the plugin's request
 * interface and its Binder stub, for in-process binding only (no Parcel marshalling).
 */
package jp.co.velralio.ssdk.iccd.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import jp.co.velralio.ssdk.iccd.type.CisByteArray;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;

public interface ICisRequestHandler extends IInterface {
	ICisRequestHandler registerEventListener(ICisNotify notify) throws RemoteException;

	int verifyPin(CisCardInfo cardInfo, String deviceId, byte[] pinCode) throws RemoteException;

	int getCardDetectionMode(String deviceId, String supportType) throws RemoteException;

	int getInfo(CisCardInfo cardInfo, String dataType, CisByteArray info) throws RemoteException;

	int getInfoPin(CisCardInfo cardInfo, String dataType, byte[] hashedPin, CisByteArray info)
			throws RemoteException;

	abstract class Stub extends Binder implements ICisRequestHandler {
		private static final String DESCRIPTOR = "jp.co.velralio.ssdk.iccd.plugin.ICisRequestHandler";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Unlike an AIDL-generated asInterface, a binder from another process gives null here
		 * instead of being wrapped in a proxy.
		 */
		public static ICisRequestHandler asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			return (ICisRequestHandler) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
