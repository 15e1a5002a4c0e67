/*
 * Wraps the card-attached broadcast intent and reads card data from its extras. The type string
 * comes from CARD_TYPE, and the ID comes from the NFC intent nested under EXTRA_INTENT.
 */
package jp.co.velralio.advop.cisplugin.nfc.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

public class Card {
	
	Card(Intent cardIntent) {
		this.intent = cardIntent;
	}
	
	byte[] getCardtype() throws CardException {
		final Bundle extra = intent.getExtras();
		String cardType = extra.getString(INTENT_CARD_TYPE);
		return cardType.getBytes();
	}
	
	public String getId() throws CardException {
		// the card ID is taken from the NFC intent wrapped in the card intent
		Intent nfcIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if ( nfcIntent == null){
			throw new CardException("nfcIntent is null.",-4);
		}
		byte[] nfcID = nfcIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if ( nfcID == null) {
			throw new CardException("cardId is null.",-4);
		}
		
		return data2hex(nfcID);
	}

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, so {0x0A, (byte)0xFF}
	 * becomes "0aff".
	 */
	private String data2hex(byte[] nfcID) {
		StringBuilder stringbuilder = new StringBuilder();
		int len = nfcID.length;
		for (int index = 0; index < len; index++) {
			String hex = Integer.toHexString(nfcID[index] & 0xFF);
			if (hex.length() == 1) {
				stringbuilder.append("0");
			}
			stringbuilder.append(hex);
		}
		return stringbuilder.toString();
	}

	/**
	 * This card reports no PIN, and verifyPin accepts any input.
	 */
	public boolean hasPin() throws CardException {
		return false;
	}

	public boolean verifyPin(byte[] pin) throws CardException {
		// card has no PIN
		return true;
	}
	
	private final Intent intent;
	private static final String INTENT_CARD_TYPE = "CARD_TYPE";
}
