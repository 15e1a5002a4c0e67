/*
 * Bound service that gives CIS clients a CisRequestHandler built over the application's shared
 * connector, device service and card service. Binding with any other action returns null. When NFC
 * hardware exists but is off, binding shows the banner and starts a repeating alarm, which
 * NfcOnOffChecker answers until NFC comes on. Unbinding clears the connector's notifier, so card
 * events are then only logged and not sent.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.cis.CisRequestHandler;

public class NfcPluginService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		IBinder iBinder = null;
		final String action = intent.getAction();
		if (!CisIntent.ACT_BIND.equals(action)) {
			Log.e(TAG, "Unexpected action : " + action + " in #onBind().");
		} else {
			Log.i(TAG, this.getPackageName() + " bound");
			NfcPluginApplication app = (NfcPluginApplication) getApplication();
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// A device without NFC (null adapter) gets no banner and no alarm; only an existing
			// but disabled adapter does.
			if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
				app.getSystemBanner().show(R.string.banner_msg);
				Intent ai = new Intent(this, NfcOnOffChecker.class);
				ai.setAction(NfcOnOffChecker.RECEIVE_ACTION);
				PendingIntent pi = PendingIntent.getBroadcast(this, 0, ai, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device; the first check comes 5000 ms after
				// binding, then one every 5000 ms.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + NFC_CHECK_INTERVAL,
						NFC_CHECK_INTERVAL, pi);
			}
			iBinder = new CisRequestHandler(app.getCisConnector(), app.getDeviceService(), app.getCardService());
		}
		return iBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, this.getPackageName() + " unbound");
		NfcPluginApplication app = (NfcPluginApplication) getApplication();
		app.getCisConnector().setCisNotifier(null);
		return super.onUnbind(intent);
	}
	
	private static final long NFC_CHECK_INTERVAL = 5000; // ms between NFC on/off checks
	
	private class CisIntent {
		private static final String ACT_BIND = "jp.co.velralio.ssdk.iccd.plugin.BIND_PLUGIN_SERVICE";
	}
}
