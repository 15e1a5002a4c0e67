/*
 * Tracks whether the reader is plugged with a two-state machine and notifies the CIS listener only
 * when an event changes that state. notifyEvent asks the current state for its successor, and each
 * state reacts only to the opposite event type. On that event it sends a connected or disconnected
 * notice through the notifier in the application's CisConnector; on a repeat event it returns null
 * and the state is left as it is. The service starts in PLUGGED with the shared default device,
 * and pluggedDevice never changes here, so getPluggedDevice returns it even while unplugged.
 */
package jp.co.velralio.advop.cisplugin.nfc.device;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.os.RemoteException;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication;
import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.plugin.CisNotifier;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

public class DeviceService {
	/**
	 * A single Device instance used both as the plugged device and by both notification paths, so
	 * every notice reports its ID and card types.
	 */
	private static final Device DEFAULT_DEVICE = new Device();

	private DeviceState currentState;
	private Device pluggedDevice;

	public DeviceService() {
		// Because the service starts as PLUGGED, a first PLUGGED broadcast is ignored and only an
		// UNPLUGGED one triggers a notice.
		currentState = DeviceState.PLUGGED;
		pluggedDevice = DEFAULT_DEVICE;
	}

	public Device getPluggedDevice() {
		return pluggedDevice;
	}

	public void notifyEvent(DeviceEvent event) {
		// Example: in PLUGGED, an UNPLUGGED event sends a disconnect notice and returns UNPLUGGED,
		// and a second UNPLUGGED event then returns null.
		DeviceState next = currentState.getNext(event, this);
		Log.d(TAG, "#DeviceService st:" + currentState + "->" + next);
		if (next != null) {
			currentState = next;
		}
	}

	private static enum DeviceState {
		PLUGGED {
			@Override
			DeviceState getNext(DeviceEvent event, DeviceService service) {
				DeviceState next = null;
				switch (event.getType()) {
					case UNPLUGGED:
						// The notice goes out before the state changes, and the state moves even
						// when sending fails or no notifier is registered.
						notifyDeviceDisconnected(event, service);
						next = UNPLUGGED;
						break;
					default:
						break;
				}
				return next;
			}

			private void notifyDeviceDisconnected(DeviceEvent event, DeviceService service) {
				Log.d(TAG, "#notifyDeviceDisconnected()");

				NfcPluginApplication application = (NfcPluginApplication) event.getContext().getApplicationContext();
				CisNotifier notifier = application.getCisConnector().getCisNotifier();
				// No notifier means no listener has registered yet, so the event is dropped rather
				// than queued.
				if (notifier == null) {
					Log.e(TAG, "CisNotifier is still null");
					return;
				}
				Device device = DEFAULT_DEVICE;
				try {
					// Each failure below is only logged, and the notice is not retried.
					CisDeviceInfo cdi = new CisDeviceInfo(device.getId(), device.getSupportCardTypes());
					notifier.notifyDeviceDisconnected(cdi);
				} catch (InvalidArgumentException e) {
					Log.e(TAG, "Failed to notify a device event : " + event.getType());
				} catch (RemoteException e) {
					Log.e(TAG, "Failed to notify a device event : " + event.getType());
				} catch (DeviceException e) {
					Log.e(TAG, "Failed to get device ID. : " + event.getType());
				}
			}
		},
		UNPLUGGED {
			@Override
			DeviceState getNext(DeviceEvent event, DeviceService service) {
				DeviceState next = null;
				switch (event.getType()) {
					case PLUGGED:
						// This mirrors the disconnect path: notify first, then move to PLUGGED
						// whatever the notice's outcome.
						notifyDeviceConnected(event, service);
						next = PLUGGED;
						break;
					default:
						break;
				}
				return next;
			}

			private void notifyDeviceConnected(DeviceEvent event, DeviceService service) {
				Log.d(TAG, "#notifyDeviceConnected()");

				NfcPluginApplication application = (NfcPluginApplication) event.getContext().getApplicationContext();
				CisNotifier notifier = application.getCisConnector().getCisNotifier();
				if (notifier == null) {
					Log.e(TAG, "CisNotifier is still null");
					return;
				}
				Device device = DEFAULT_DEVICE;
				try {
					CisDeviceInfo cdi = new CisDeviceInfo(device.getId(), device.getSupportCardTypes());
					notifier.notifyDeviceConnected(cdi);
				} catch (InvalidArgumentException e) {
					Log.e(TAG, "Failed to notify a device event : " + event.getType());
				} catch (RemoteException e) {
					Log.e(TAG, "Failed to notify a device event : " + event.getType());
				} catch (DeviceException e) {
					Log.e(TAG, "Failed to get device ID. : " + event.getType());
				}
			}
		};

		/**
		 * Returns the state to move to after handling the event, or null when this state ignores
		 * the event.
		 */
		abstract DeviceState getNext(DeviceEvent event, DeviceService service);
	}
}
