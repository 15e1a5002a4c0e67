/*
 * Checks the NFC plugin service end to end: binding, listener registration, device and card
 * notifications, the fixed request answers, and the NFC-off banner with its retry alarm. Each test
 * reaches the service only through its bound handler and app-wide broadcasts, idling the main
 * looper after each step so receivers and the broadcasts they send have run before asserting.
 * Notifications are recorded as strings in events by recorder, and banners are read back from the
 * broadcasts Robolectric records for the application. The service is created once per test, by
 * bind() or directly, and later bind() calls in that test reuse it.
 */
package jp.co.velralio.advop.cisplugin.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.advop.cisplugin.nfc.cis.CisRequestHandler;
import jp.co.velralio.ssdk.iccd.plugin.ICisNotify;
import jp.co.velralio.ssdk.iccd.plugin.ICisRequestHandler;
import jp.co.velralio.ssdk.iccd.type.CisByteArray;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class NfcPluginTest {
	private static final String PLUGIN = "jp.co.velralio.ssdk.iccd.plugin.";
	/**
	 * banners() reads the ERR_MESSAGE list of every broadcast with this action.
	 */
	private static final String BANNER = "jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE";
	/**
	 * Expected rendering of the device in every notification: id TOPPAN_CARD_RW and its four
	 * support types, in this order.
	 */
	private static final String DEVICE = "TOPPAN_CARD_RW [MifareClassic, MifareUltralight, NfcA, NfcF]";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so this list starts empty in each test and holds
	 * notifications in arrival order.
	 */
	private final List<String> events = new ArrayList<>();
	private final ICisNotify recorder = new ICisNotify() {
		public void notifyDeviceConnected(CisDeviceInfo d) {
			events.add("connected " + device(d));
		}

		public void notifyDeviceDisconnected(CisDeviceInfo d) {
			events.add("disconnected " + device(d));
		}

		public void notifyCardAttached(CisDeviceInfo d, CisCardInfo c) {
			events.add("attached " + card(c) + " on " + device(d));
		}

		public void notifyCardDetached(CisDeviceInfo d, CisCardInfo c) {
			events.add("detached " + card(c) + " on " + device(d));
		}
	};
	private ServiceController<NfcPluginService> service;

	@Test
	public void bindGivesHandlerForBindActionOnlyAndUnbindClearsNotifier() throws Exception {
		// Created directly here, so bind() reuses this service instead of building another.
		service = Robolectric.buildService(NfcPluginService.class).create();
		// Only the BIND_PLUGIN_SERVICE action yields a binder; any other action gives null and
		// logs an error under tag CPN that names the action.
		assertNull(service.get().onBind(new Intent("other.ACTION")));
		assertTrue(ShadowLog.getLogsForTag("CPN").stream()
				.anyMatch(l -> l.type == Log.ERROR && l.msg.contains("other.ACTION")));

		ICisRequestHandler handler = bind();
		assertTrue(handler instanceof CisRequestHandler);
		handler.registerEventListener(recorder);
		// After unbind the listener must hear nothing, so the unplug below leaves events empty.
		service.get().onUnbind(bindIntent());
		send(new Intent(PLUGIN + "DEVICE_UNPLUGGED"));
		assertEquals(List.of(), events);
	}

	@Test
	public void registerEventListenerRoutesNotificationsAndRefusesNull() throws Exception {
		ICisRequestHandler handler = bind();
		// A null listener is refused with null; a real one gets the same handler back, so calls
		// can be chained as in the next test.
		assertNull(handler.registerEventListener(null));
		assertSame(handler, handler.registerEventListener(recorder));
		send(new Intent(PLUGIN + "DEVICE_UNPLUGGED"));
		assertEquals(List.of("disconnected " + DEVICE), events);
	}

	@Test
	public void unplugThenPlugNotifiesOnceEach() throws Exception {
		bind().registerEventListener(recorder);
		// The first plug is silent because the device is already connected after bind, and the
		// repeated plug at the end is silent too, so only state changes notify.
		send(new Intent(PLUGIN + "DEVICE_PLUGGED"));
		send(new Intent(PLUGIN + "DEVICE_UNPLUGGED"));
		send(new Intent(PLUGIN + "DEVICE_PLUGGED"));
		send(new Intent(PLUGIN + "DEVICE_PLUGGED"));
		assertEquals(List.of("disconnected " + DEVICE, "connected " + DEVICE), events);
	}

	@Test
	public void cardAttachDetachNotifiesTypeAndHexIdAndNeedsNfcIntent() throws Exception {
		ICisRequestHandler handler = bind();
		// Sent before any listener is registered, so this attach is not recorded; the detach after
		// registration is.
		send(cardIntent("NFC_CARD_ATTACHED", "NfcF", new byte[] {0x0a}));
		handler.registerEventListener(recorder);
		send(cardIntent("NFC_CARD_DETACHED", "NfcF", new byte[] {0x0a}));
		// Ids arrive as lower-case hex text, two digits per byte: {0x0a} gives 0a and {0x0a, 0xbc,
		// 0x01} gives 0abc01, leading zero kept; support type and card type both equal CARD_TYPE.
		assertEquals(List.of("detached NfcF/NfcF 0a on " + DEVICE), events);

		events.clear();
		send(cardIntent("NFC_CARD_ATTACHED", "NfcF", new byte[] {0x0a, (byte) 0xbc, 0x01}));
		send(cardIntent("NFC_CARD_DETACHED", "NfcF", new byte[] {0x0a, (byte) 0xbc, 0x01}));
		assertEquals(List.of("attached NfcF/NfcF 0abc01 on " + DEVICE, "detached NfcF/NfcF 0abc01 on " + DEVICE),
				events);

		events.clear();
		// With no inner NFC intent the attach is dropped and nothing is notified.
		send(cardIntent("NFC_CARD_ATTACHED", "NfcF", null));
		assertEquals(List.of(), events);
	}

	@Test
	public void verifyPinNeedsAttachedCard() throws Exception {
		ICisRequestHandler handler = bind();
		// The card id is the hex text "01", which is how the attached id {1} below renders.
		CisCardInfo card = new CisCardInfo("NfcA", "NfcA", "01".getBytes());
		assertEquals(-4, handler.verifyPin(card, "TOPPAN_CARD_RW", "1234".getBytes()));
		send(cardIntent("NFC_CARD_ATTACHED", "NfcA", new byte[] {1}));
		assertEquals(0, handler.verifyPin(card, "TOPPAN_CARD_RW", "1234".getBytes()));
		send(cardIntent("NFC_CARD_DETACHED", "NfcA", new byte[] {1}));
		assertEquals(-4, handler.verifyPin(card, "TOPPAN_CARD_RW", "1234".getBytes()));
	}

	@Test
	public void cardDetectionModeIs100() throws Exception {
		assertEquals(100, bind().getCardDetectionMode("TOPPAN_CARD_RW", "NfcA"));
	}

	@Test
	public void getInfoAndGetInfoPinAnswerMinus5() throws Exception {
		ICisRequestHandler handler = bind();
		CisCardInfo card = new CisCardInfo("NfcA", "NfcA", "01".getBytes());
		CisByteArray info = new CisByteArray(new byte[] {'x'});
		// Both info requests answer -5 for this card and data type.
		assertEquals(-5, handler.getInfo(card, "ID", info));
		assertEquals(-5, handler.getInfoPin(card, "ID", "1234".getBytes(), info));
	}

	@Test
	public void bindWithNfcOffShowsBannerAndSetsAlarm() throws Exception {
		setNfc(false);
		bind();
		// One banner with a single line, the banner_msg string, tagged with this app's package
		// name, plus an alarm to check NFC again.
		assertEquals(List.of(List.of(app.getString(R.string.banner_msg))), banners());
		assertEquals(app.getPackageName(), bannerIntents().get(0).getStringExtra("PACKAGE_NAME"));
		assertNotNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
	}

	@Test
	public void bindWithNfcOnShowsNoBannerAndNoAlarm() throws Exception {
		setNfc(true);
		bind();
		assertEquals(List.of(), banners());
		assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
	}

	@Test
	public void alarmClearsBannerOnceNfcIsOnAndKeepsWaitingWhileOff() throws Exception {
		setNfc(false);
		bind();
		ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
		// Firing the alarm while NFC is still off adds no banner and leaves an alarm pending.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banners().size());
		assertNotNull(shadowOf(alarmManager()).peekNextScheduledAlarm());

		setNfc(true);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// With NFC on, the alarm sends a second banner with an empty message list, and no alarm
		// remains scheduled.
		assertEquals(List.of(), banners().get(1));
		assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
	}

	@Test
	public void localeChangeResendsShownBannerInNewLanguage() throws Exception {
		// No service exists yet in this test, so a locale change sends no banner.
		send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals(List.of(), banners());

		setNfc(false);
		bind();
		String english = app.getString(R.string.banner_msg);
		RuntimeEnvironment.setQualifiers("ja");
		send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		String japanese = app.getString(R.string.banner_msg);
		// Guards that banner_msg really has a Japanese translation; without it the next assertion
		// could not tell a resend in the new language from a plain repeat.
		assertNotEquals(english, japanese);
		assertEquals(List.of(List.of(english), List.of(japanese)), banners());
	}

	private ICisRequestHandler bind() {
		if (service == null) {
			service = Robolectric.buildService(NfcPluginService.class).create();
		}
		ICisRequestHandler handler = ICisRequestHandler.Stub.asInterface(service.get().onBind(bindIntent()));
		// Lets the work posted by the bind, such as the banner broadcast and alarm, run before the
		// test checks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return handler;
	}

	private static Intent bindIntent() {
		return new Intent(PLUGIN + "BIND_PLUGIN_SERVICE");
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent cardIntent(String action, String type, byte[] id) {
		Intent intent = new Intent(PLUGIN + action).putExtra("CARD_TYPE", type);
		// A null id omits EXTRA_INTENT altogether, to exercise the path without an NFC intent.
		if (id != null) {
			intent.putExtra(Intent.EXTRA_INTENT, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id));
		}
		return intent;
	}

	private void setNfc(boolean enabled) {
		// The feature must be on before getDefaultAdapter, which gives null without it.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private List<Intent> bannerIntents() {
		// getBroadcastIntents records every broadcast the app sent, the tests' own included, so
		// only banner actions are kept, in send order.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> BANNER.equals(i.getAction()))
				.collect(Collectors.toList());
	}

	private List<List<String>> banners() {
		return bannerIntents().stream().map(i -> i.getStringArrayListExtra("ERR_MESSAGE")).collect(Collectors.toList());
	}

	private static String device(CisDeviceInfo d) {
		return d.getDeviceId() + " " + Arrays.toString(d.getSupportTypes());
	}

	private static String card(CisCardInfo c) {
		// Card ids are hex digits stored as bytes, so decoding them as a String gives readable
		// hex.
		return c.getSupportType() + "/" + c.getCardType() + " " + new String(c.getCardId());
	}
}
