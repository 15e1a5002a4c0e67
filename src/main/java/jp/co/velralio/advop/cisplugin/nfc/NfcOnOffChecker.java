/*
 * Receives the repeating alarm broadcast that the plugin service schedules while NFC is off. If
 * NFC is still missing or disabled it returns and waits for the next tick. Once NFC is enabled it
 * cancels that alarm and clears the system banner.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

public class NfcOnOffChecker extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "#onReceive(" + intent.getAction() + ")");
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		if (adapter == null || !adapter.isEnabled()) {
			Log.d(TAG, "NFC is disabled.");
			return;
		}
		
		Log.d(TAG, "NFC is enabled.");
		// Uses the same target class, action and request code 0 that the service used, so this
		// PendingIntent matches the scheduled alarm and cancel removes it.
		Intent ai = new Intent(context, this.getClass());
		ai.setAction(RECEIVE_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, ai, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		((NfcPluginApplication) context.getApplicationContext()).getSystemBanner().clear();
	}
	
	static final String RECEIVE_ACTION = "CHECK_NFC_ON_OFF";
}
