/*
 * Turns card attach and detach broadcasts into CardEvent objects and passes them to the
 * application's single CardService, whose state machine decides what to notify.
 */
package jp.co.velralio.advop.cisplugin.nfc.card;

import static jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.cisplugin.nfc.NfcPluginApplication;

public class CardEventReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive(" + action + ")");
        CardEvent event = createEvent(context, intent);
        // createEvent returns null for any other action, so unknown broadcasts are logged and
        // never reach CardService.
        if (event != null) {
            NfcPluginApplication app = (NfcPluginApplication) context.getApplicationContext();
            app.getCardService().notifyEvent(event);
        }
    }
    
    private CardEvent createEvent(Context context, Intent intent) {
        CardEvent event = null;
        String action = intent.getAction();
        if (ACTION_CARD_ATTACHED.equals(action)) {
            event = new CardEvent(CardEvent.Type.ATTACHED, context, intent);
        } else if (ACTION_CARD_DETACHED.equals(action)) {
            event = new CardEvent(CardEvent.Type.DETACHED, context, intent);
        } else {
            Log.e(TAG, "Unexpected action in CardEventReceiver#createEvent() : " + action);
        }
        return event;
    }
    
    /**
     * These must match the card actions that NfcPluginApplication's filter registers; an action
     * missing from that filter never arrives here.
     */
    private static final String ACTION_CARD_ATTACHED = "jp.co.velralio.ssdk.iccd.plugin.NFC_CARD_ATTACHED";
    private static final String ACTION_CARD_DETACHED = "jp.co.velralio.ssdk.iccd.plugin.NFC_CARD_DETACHED";
}
