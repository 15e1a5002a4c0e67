/*
 * Drives the NFC plugin service the way a host app would, printing each step and result instead of
 * asserting anything. It marks the device as NFC-capable with NFC off, listens for the panel
 * banner, binds the service by calling onBind directly, and registers a listener that prints every
 * device and card notification. It then broadcasts unplug, plug and card-attached, makes three
 * handler requests while the card is present, broadcasts card-detached and unbinds. After each
 * broadcast it idles the main looper, because receivers run only when that looper is drained.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.velralio.ssdk.iccd.plugin.ICisNotify;
import jp.co.velralio.ssdk.iccd.plugin.ICisRequestHandler;
import jp.co.velralio.ssdk.iccd.type.CisByteArray;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

/**
 * Example: plays the card-reader host app's part under Robolectric. Run with
 * mvn -q test -Dtest=CisHostExample [-Dcard.id=04a1b2c3] [-Dcard.type=NfcA]
 */
@RunWith(RobolectricTestRunner.class)
public class CisHostExample {
	/**
	 * Common action prefix; every host action below is this prefix plus a suffix such as
	 * DEVICE_PLUGGED.
	 */
	private static final String PLUGIN = "jp.co.velralio.ssdk.iccd.plugin.";

	@Test
	public void run() throws Exception {
		// Defaults apply when the properties are absent; card.id must be even-length hex, since
		// HexFormat.parseHex throws IllegalArgumentException otherwise.
		String cardIdHex = System.getProperty("card.id", "04a1b2c3d4e5f6");
		String cardType = System.getProperty("card.type", "NfcA");
		Context context = RuntimeEnvironment.getApplication();

		// this device has NFC, switched off, so the plugin puts its banner on the panel
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// The feature flag is set first because NfcAdapter.getDefaultAdapter gives null on a
		// device without the NFC feature.
		shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
		// ERR_MESSAGE is the banner's lines as a string list; NfcPluginTest expects an empty list
		// once NFC is back on.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				System.out.println("panel banner: " + intent.getStringArrayListExtra("ERR_MESSAGE"));
			}
		}, new IntentFilter("jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE"));

		Intent bind = new Intent(PLUGIN + "BIND_PLUGIN_SERVICE");
		// create() runs only onCreate; onBind is called by hand with the bind action, the only
		// action NfcPluginTest shows yielding a binder.
		ServiceController<NfcPluginService> service = Robolectric.buildService(NfcPluginService.class, bind).create();
		IBinder binder = service.get().onBind(bind);
		// asInterface returns the service's local object, so the handler calls below run
		// synchronously on this thread.
		ICisRequestHandler handler = ICisRequestHandler.Stub.asInterface(binder);
		handler.registerEventListener(new ICisNotify() {
			public void notifyDeviceConnected(CisDeviceInfo d) {
				System.out.println("device connected: " + describe(d));
			}

			public void notifyDeviceDisconnected(CisDeviceInfo d) {
				System.out.println("device disconnected: " + describe(d));
			}

			public void notifyCardAttached(CisDeviceInfo d, CisCardInfo c) {
				System.out.println("card attached: " + describe(c) + " on " + d.getDeviceId());
			}

			public void notifyCardDetached(CisDeviceInfo d, CisCardInfo c) {
				System.out.println("card detached: " + describe(c) + " on " + d.getDeviceId());
			}
		});
		// Drains work posted during bind, such as the banner broadcast, before the host events
		// start.
		shadowOf(Looper.getMainLooper()).idle();

		// NfcPluginTest expects this pair to give one disconnect, then one connect, because the
		// device already counts as connected after bind.
		send(context, new Intent(PLUGIN + "DEVICE_UNPLUGGED"));
		send(context, new Intent(PLUGIN + "DEVICE_PLUGGED"));
		// The attach broadcast nests a tag-discovered intent in EXTRA_INTENT; its EXTRA_ID bytes
		// become the card id, and without that inner intent no attach is reported.
		Intent nfc = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		nfc.putExtra(NfcAdapter.EXTRA_ID, HexFormat.of().parseHex(cardIdHex));
		Intent attached = new Intent(PLUGIN + "NFC_CARD_ATTACHED");
		attached.putExtra("CARD_TYPE", cardType);
		attached.putExtra(Intent.EXTRA_INTENT, nfc);
		send(context, attached);

		// The id here is the bytes of the hex text, not the parsed bytes, matching the hex-text
		// ids in notifications; by default that is the 14 ASCII bytes of 04a1b2c3d4e5f6.
		CisCardInfo card = new CisCardInfo(cardType, cardType, cardIdHex.getBytes());
		// Per NfcPluginTest, verifyPin answers 0 while a card is attached and -4 otherwise,
		// getCardDetectionMode answers 100, and getInfo answers -5.
		System.out.println("verifyPin: " + handler.verifyPin(card, "TOPPAN_CARD_RW", "0000".getBytes()));
		System.out.println("getCardDetectionMode: " + handler.getCardDetectionMode("TOPPAN_CARD_RW", cardType));
		System.out.println("getInfo: " + handler.getInfo(card, "ID", new CisByteArray(new byte[] {0})));

		// The same inner nfc intent is reused, so the detach names the same card id as the attach.
		Intent detached = new Intent(PLUGIN + "NFC_CARD_DETACHED");
		detached.putExtra("CARD_TYPE", cardType);
		detached.putExtra(Intent.EXTRA_INTENT, nfc);
		send(context, detached);

		// NfcPluginTest shows that after onUnbind no further notifications reach the listener.
		service.get().onUnbind(bind);
	}

	/**
	 * Broadcasts are queued on the main looper, so idling here lets the plugin's receivers, and
	 * any broadcasts they send, finish before the next step.
	 */
	private static void send(Context context, Intent intent) {
		System.out.println("host sends " + intent.getAction());
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String describe(CisDeviceInfo d) {
		return d.getDeviceId() + " " + Arrays.toString(d.getSupportTypes());
	}

	/**
	 * Printed as text because the card ids the plugin reports are hex digits stored as bytes, e.g.
	 * 04a1b2c3.
	 */
	private static String describe(CisCardInfo c) {
		return c.getSupportType() + "/" + c.getCardType() + " id " + new String(c.getCardId());
	}
}
