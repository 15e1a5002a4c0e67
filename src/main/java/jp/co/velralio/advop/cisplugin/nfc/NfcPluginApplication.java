/*
 * Holds the process-wide objects that receivers and the bound service reach through
 * getApplicationContext(): the CIS connector, the device service, the card service and the system
 * banner. Each is created once, together with the application object. On creation it registers
 * receivers for device plug/unplug and card attach/detach broadcasts, which route those events
 * into the device and card services. onTerminate unregisters them.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import android.app.Application;
import android.content.IntentFilter;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.card.CardEventReceiver;
import jp.co.velralio.advop.cisplugin.nfc.card.CardService;
import jp.co.velralio.advop.cisplugin.nfc.cis.CisConnector;
import jp.co.velralio.advop.cisplugin.nfc.device.DeviceEventReceiver;
import jp.co.velralio.advop.cisplugin.nfc.device.DeviceService;
import jp.co.velralio.advop.cisplugin.nfc.util.SystemBanner;

public class NfcPluginApplication extends Application {
	@Override
	public void onCreate() {
		Log.i(TAG, "NfcPluginApplication#onCreate()");
		super.onCreate();
		registerReceivers();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceivers();
	}
	
	public CisConnector getCisConnector() {
		return this.cisConnector;
	}
	
	public DeviceService getDeviceService() {
		return this.deviceService;
	}
	
	public CardService getCardService() {
		return this.cardService;
	}
	
	public SystemBanner getSystemBanner() {
		return this.systemBanner;
	}
	
	private final CisConnector cisConnector = new CisConnector();
	private final DeviceService deviceService = new DeviceService();
	private final CardService cardService = new CardService();
	/**
	 * The banner gets this application as its context; field initializers run before onCreate.
	 */
	private final SystemBanner systemBanner = new SystemBanner(this);
	
	private void registerReceivers() {
		// device
		this.receiverDevice = new DeviceEventReceiver();
		IntentFilter filterDevice = new IntentFilter();
		filterDevice.addAction("jp.co.velralio.ssdk.iccd.plugin.DEVICE_PLUGGED");
		filterDevice.addAction("jp.co.velralio.ssdk.iccd.plugin.DEVICE_UNPLUGGED");
		super.registerReceiver(this.receiverDevice, filterDevice);

		// Card
		this.receiverCard = new CardEventReceiver();
		IntentFilter filterCard = new IntentFilter();
		// These must stay equal to ACTION_CARD_ATTACHED and ACTION_CARD_DETACHED in
		// CardEventReceiver, which logs and drops any other action.
		filterCard.addAction("jp.co.velralio.ssdk.iccd.plugin.NFC_CARD_ATTACHED");
		filterCard.addAction("jp.co.velralio.ssdk.iccd.plugin.NFC_CARD_DETACHED");
		super.registerReceiver(this.receiverCard, filterCard);
	}
	
	/**
	 * Both receiver fields start as null, so the checks skip unregistering when registration never
	 * ran.
	 */
	private void unregisterReceivers() {
		if (this.receiverDevice != null) {
			super.unregisterReceiver(this.receiverDevice);
		}
		if (this.receiverCard != null) {
			super.unregisterReceiver(this.receiverCard);
		}
	}
	
	private DeviceEventReceiver receiverDevice = null;
	private CardEventReceiver receiverCard = null;
	
	/**
	 * Shared log tag, statically imported by the other classes of the plugin.
	 */
	public static final String TAG = "CPN";
}
