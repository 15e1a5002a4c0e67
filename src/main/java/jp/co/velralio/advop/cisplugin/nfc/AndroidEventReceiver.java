/*
 * Reacts to the system locale-change broadcast by asking the application's shared system banner to
 * change its locale. Every received action is logged, and any other action is ignored.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AndroidEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "#onReceive(" + intent.getAction() + ")");
		String action = intent.getAction();
		if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			((NfcPluginApplication) context.getApplicationContext()).getSystemBanner().changeLocale();
		}
	}
}
