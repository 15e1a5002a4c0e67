/*
 * Serves binder calls from the CIS side by delegating to the device and card services and turning
 * their outcomes into integer status codes. registerEventListener wraps the caller's callback in a
 * CisNotifier and stores it in the shared CisConnector, where the device state machine later reads
 * it to push connect and disconnect events. verifyPin and getCardDetectionMode fetch the current
 * card or device and return a fixed negative code when there is none. Otherwise they pass through
 * the call's result, or the error code carried by the thrown exception. getInfo and getInfoPin
 * only log and return -5.
 */
package jp.co.velralio.advop.cisplugin.nfc.cis;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.os.RemoteException;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.card.Card;
import jp.co.velralio.advop.cisplugin.nfc.card.CardException;
import jp.co.velralio.advop.cisplugin.nfc.card.CardService;
import jp.co.velralio.advop.cisplugin.nfc.device.Device;
import jp.co.velralio.advop.cisplugin.nfc.device.DeviceException;
import jp.co.velralio.advop.cisplugin.nfc.device.DeviceService;
import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.plugin.CisNotifier;
import jp.co.velralio.ssdk.iccd.plugin.ICisNotify;
import jp.co.velralio.ssdk.iccd.plugin.ICisRequestHandler;
import jp.co.velralio.ssdk.iccd.type.CisByteArray;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;

public class CisRequestHandler extends ICisRequestHandler.Stub {
	private final CardService cardService;
	private final CisConnector connector;
	private final DeviceService deviceService;

	/**
	 * Each null collaborator is rejected here, so the methods below use these fields without
	 * checking them.
	 */
	public CisRequestHandler(CisConnector connector, DeviceService deviceService, CardService cardService) {
		if (connector == null) {
			throw new NullPointerException("connector must not be null.");
		}
		if (deviceService == null) {
			throw new NullPointerException("deviceService must not be null.");
		}
		if (cardService == null) {
			throw new NullPointerException("cardService must not be null.");
		}
		this.connector = connector;
		this.deviceService = deviceService;
		this.cardService = cardService;
	}

	/**
	 * Returns this handler on success. It returns null when the callback cannot be wrapped, and
	 * then setCisNotifier is never called, so any earlier notifier stays in place.
	 */
	public ICisRequestHandler registerEventListener(ICisNotify notify) throws RemoteException {
		try {
			CisNotifier notifier = new CisNotifier(notify);
			connector.setCisNotifier(notifier);
			Log.d(TAG, "EventListener registered");
		} catch (InvalidArgumentException e) {
			Log.e(TAG, "Failed to regist a notifier.");
			return null;
		}
		return this;
	}

	/**
	 * Yields 0 when the card accepts the PIN and -1 when it rejects it. It yields -4 when no card
	 * is attached, or the CardException's own code when the card cannot be accessed.
	 */
	public int verifyPin(CisCardInfo cardInfo, String deviceId, byte[] pinCode) throws RemoteException {
		// cardInfo must be non-null because its fields are read for this log line, and the PIN
		// itself is masked.
		Log.d(TAG,
				"verifyPin(" + cardInfo.getSupportType() + ":" + cardInfo.getCardType() + ":" + cardInfo.getCardId()
						+ "," + deviceId + ",****)");
		int result;
		Card card = cardService.getAttachedCard();
		if (card == null) {
			Log.e(TAG, "Failed to get card in verifyPin().");
			result = -4;
		} else {
			try {
				result = card.verifyPin(pinCode) ? 0 : -1;
			} catch (CardException e) {
				Log.e(TAG, "Failed to access the card in verifyPin().");
				result = e.getErrorCode();
			}
		}
		return result;
	}

	/**
	 * Returns the plugged device's detection mode, -3 when no device is available, or the
	 * DeviceException's code when the device cannot be read.
	 */
	public int getCardDetectionMode(String deviceId, String supportType) throws RemoteException {
		Log.d(TAG, "getCardDetectionMode(" + deviceId + "," + supportType + ")");
		int result;
		Device device = deviceService.getPluggedDevice();
		if (device == null) {
			Log.e(TAG, "Failed to get device in getCardDetectionMode().");
			result = -3;
		} else {
			try {
				result = device.getDetectionMode();
			} catch (DeviceException e) {
				Log.e(TAG, "Failed to access device in getCardDetectionMode().");
				result = e.getErrorCode();
			}
		}
		return result;
	}

	@Override
	public int getInfo(CisCardInfo cardInfo, String dataType, CisByteArray info) throws RemoteException {
		// The info buffer is decoded with the platform default charset only for logging, so info
		// and its array must be non-null.
		Log.d(TAG,
				"getInfo(" + cardInfo.getSupportType() + ":" + cardInfo.getCardType() + ":" + cardInfo.getCardId()
						+ "," + dataType + new String(info.getByteArray()) + ")");
		return -5;
	}

	@Override
	public int getInfoPin(CisCardInfo cardInfo, String dataType, byte[] hashedPin, CisByteArray info)
			throws RemoteException {
		Log.d(TAG,
				"getInfo(" + cardInfo.getSupportType() + ":" + cardInfo.getCardType() + ":" + cardInfo.getCardId()
						+ "," + dataType + new String(info.getByteArray()) + ")");
		return -5;
	}
}
