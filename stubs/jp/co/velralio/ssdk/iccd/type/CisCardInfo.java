/* Stand-in for the card-reader host's SDK, which no registry serves: only what the plugin calls. */
package jp.co.velralio.ssdk.iccd.type;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;

public class CisCardInfo {
	private final String supportType;
	private final String cardType;
	private final byte[] cardId;

	public CisCardInfo(String supportType, String cardType, byte[] cardId) throws InvalidArgumentException {
		if (supportType == null || supportType.isEmpty()) {
			throw new InvalidArgumentException("supportType must not be null or empty.");
		}
		if (cardType == null || cardType.isEmpty()) {
			throw new InvalidArgumentException("cardType must not be null or empty.");
		}
		if (cardId == null || cardId.length == 0) {
			throw new InvalidArgumentException("cardId must not be null or empty.");
		}
		this.supportType = supportType;
		this.cardType = cardType;
		this.cardId = cardId;
	}

	public String getSupportType() {
		return supportType;
	}

	public String getCardType() {
		return cardType;
	}

	public byte[] getCardId() {
		return cardId;
	}
}
