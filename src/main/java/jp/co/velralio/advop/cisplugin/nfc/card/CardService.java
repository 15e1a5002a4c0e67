/*
 * Tracks whether a card is present with a two-state machine and forwards attach and detach changes
 * to the CIS client through the connector's notifier. notifyEvent asks the current state for the
 * next one, and a null answer leaves the state unchanged. The attached Card is stored on attach
 * and cleared after detach, so detach notifications describe the card that was attached. When no
 * notifier is set, the transition still happens but nothing is sent.
 */
package jp.co.velralio.advop.cisplugin.nfc.card;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.os.RemoteException;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication;
import jp.co.velralio.advop.cisplugin.nfc.device.Device;
import jp.co.velralio.advop.cisplugin.nfc.device.DeviceException;
import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;
import jp.co.velralio.ssdk.iccd.plugin.CisNotifier;
import jp.co.velralio.ssdk.iccd.type.CisCardInfo;
import jp.co.velralio.ssdk.iccd.type.CisDeviceInfo;

public class CardService {
	
	public Card getAttachedCard() {
		return this.attachedCard;
	}
	
	public void notifyEvent(CardEvent event) {
		// Example: in state DETACHED, a DETACHED event returns null, so the log shows
		// "DETACHED->null" and currentState stays DETACHED.
		CardState st = this.currentState.getNext(event, this);
		Log.d(TAG, "CardService st:" + this.currentState + "->" + st);
		if (st != null) {
			this.currentState = st;
		}
	}
	
	/**
	 * Starts DETACHED with no card. currentState changes only in notifyEvent, and attachedCard
	 * changes only in the CardState notify methods.
	 */
	private CardState currentState = CardState.DETACHED;
	private Card attachedCard = null;
	
	private enum CardState {
        ATTACHED {
            @Override
            CardState getNext(CardEvent event, CardService serv) {
                CardState state = null;
                switch (event.getType()) {
                // A second attach while already attached replaces the stored card and sends
                // another attach notification.
                case ATTACHED:
                    notifyAttachEvent(event, serv);
                    state = ATTACHED;
                    break;
                case DETACHED:
                    notifyDetachEvent(event, serv);
                    state = DETACHED;
                    break;
                }
                return state;
            }
            
            private void notifyDetachEvent(CardEvent event, CardService serv) {
                Log.d(TAG, "#notifyDetachEvent(" + event.getType() + ")");
                NfcPluginApplication app = (NfcPluginApplication) event.getContext().getApplicationContext();
                CisNotifier cisNotifier = app.getCisConnector().getCisNotifier();
                if (cisNotifier == null) {
                    Log.e(TAG, "CisNotifier is still null");
                } else {
                    Device dev = app.getDeviceService().getPluggedDevice();
                    try {
                        CisDeviceInfo devInfo = new CisDeviceInfo(dev.getId(), dev.getSupportCardTypes());

                        // Reads the card stored at attach time, which is cleared only after this
                        // notification attempt.
                        String cardType = new String(serv.attachedCard.getCardtype());
                        CisCardInfo cardInfo = new CisCardInfo(cardType, cardType, serv.attachedCard.getId().getBytes());
                        cisNotifier.notifyCardDetached(devInfo, cardInfo);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to notify a card event : " + event.getType());
                    } catch (InvalidArgumentException e) {
                        Log.e(TAG, "Failed to notify a card event : " + event.getType());
                    } catch (CardException e) {
                        Log.e(TAG, "Failed to access the card. : " + event.getType());
                    } catch (DeviceException e) {
                        Log.e(TAG, "Failed to access the plugged-in device. : " + event.getType());
                    }
                }
                // Cleared whether or not a notifier exists or the notification succeeded.
                serv.attachedCard = null;
            }
        },
        
        DETACHED {
            @Override
            CardState getNext(CardEvent event, CardService serv) {
                CardState state = null;
                switch (event.getType()) {
                case ATTACHED:
                    notifyAttachEvent(event, serv);
                    state = ATTACHED;
                    break;
                case DETACHED:
                    // A detach with no card attached is ignored: no notification is sent, and the
                    // null result keeps the state.
                    break;
                }
                return state;
            }
        };
        
        void notifyAttachEvent(CardEvent event, CardService serv) {
            Log.d(TAG, "#notifyAttachEvent(" + event.getType() + ")");
            NfcPluginApplication app = (NfcPluginApplication) event.getContext().getApplicationContext();
            CisNotifier cisNotifier = app.getCisConnector().getCisNotifier();
            // The card is stored before the notifier check, so a later detach can find it even
            // when this attach was not reported.
            serv.attachedCard = new Card(event.getIntent());
            if (cisNotifier == null) {
                Log.e(TAG, "CisNotifier is still null");
            } else {
                Device dev = app.getDeviceService().getPluggedDevice();
                try {
                    CisDeviceInfo devInfo = new CisDeviceInfo(dev.getId(), dev.getSupportCardTypes());
                    
                    String cardType = new String(serv.attachedCard.getCardtype()); 
                    // The type string is passed twice, and the ID travels as the bytes of its hex
                    // text, e.g. "0aff" as four characters.
                    CisCardInfo cardInfo = new CisCardInfo(cardType, cardType, serv.attachedCard.getId().getBytes());
                    cisNotifier.notifyCardAttached(devInfo, cardInfo);
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to notify a card event : " + event.getType());
                } catch (InvalidArgumentException e) {
                    Log.e(TAG, "Failed to notify a card event : " + event.getType());
                } catch (CardException e) {
                    Log.e(TAG, "Failed to access the attached card. : " + event.getType());
                } catch (DeviceException e) {
                    Log.e(TAG, "Failed to access the plugged-in device. : " + event.getType());
                }
            }
        }
        
        abstract CardState getNext(CardEvent event, CardService serv);
    }
}
