/*
 * Receives plug and unplug broadcasts and turns each recognised action into a DeviceEvent. It
 * hands that event to the application's DeviceService, whose state machine decides whether to
 * notify the CIS side.
 */
package jp.co.velralio.advop.cisplugin.nfc.device;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication;

public class DeviceEventReceiver extends BroadcastReceiver {

	private static final String ACTION_DEVICE_PLUGGED = "jp.co.velralio.ssdk.iccd.plugin.DEVICE_PLUGGED";
	private static final String ACTION_DEVICE_UNPLUGGED = "jp.co.velralio.ssdk.iccd.plugin.DEVICE_UNPLUGGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive(" + action + ")");
		DeviceEvent event = createEvent(context, intent);
		if (event != null) {
			// The cast requires the application object to be an NfcPluginApplication; any other
			// type throws ClassCastException here.
			NfcPluginApplication application = (NfcPluginApplication) context.getApplicationContext();
			application.getDeviceService().notifyEvent(event);
		}
	}

	/**
	 * Maps the two known actions to event types. Any other action, including a null one, is logged
	 * and yields null, so onReceive drops it.
	 */
	private DeviceEvent createEvent(Context context, Intent intent) {
		String action = intent.getAction();
		DeviceEvent event;
		if (ACTION_DEVICE_PLUGGED.equals(action)) {
			event = new DeviceEvent(DeviceEvent.Type.PLUGGED, context, intent);
		} else if (ACTION_DEVICE_UNPLUGGED.equals(action)) {
			event = new DeviceEvent(DeviceEvent.Type.UNPLUGGED, context, intent);
		} else {
			Log.e(TAG, "Unexpected action in DeviceEventReceiver#createEvent()." + action);
			event = null;
		}
		return event;
	}
}
