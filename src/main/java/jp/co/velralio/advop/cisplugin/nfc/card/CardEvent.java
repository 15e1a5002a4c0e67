/*
 * Immutable carrier that pairs an attach or detach type with the broadcast's context and intent.
 * CardEventReceiver builds it, and CardService's state machine consumes it.
 */
package jp.co.velralio.advop.cisplugin.nfc.card;

import android.content.Context;
import android.content.Intent;

public class CardEvent {
	
	CardEvent(Type type, Context context, Intent intent) {
		this.type = type;
		this.context = context;
		this.intent = intent;
	}
	
	Context getContext() {
		return this.context;
	}
	
	Intent getIntent() {
		return this.intent;
	}
	
	Type getType() {
		return this.type;
	}

	public enum Type {
		ATTACHED, DETACHED
	}
	
	private final Type type;
	private final Context context;
	private final Intent intent;
}
