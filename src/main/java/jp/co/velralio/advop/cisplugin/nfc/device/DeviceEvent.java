/*
 * Carries a plug or unplug event together with the Context and Intent it arrived with, in final
 * fields whose getters are package-private.
 */
package jp.co.velralio.advop.cisplugin.nfc.device;

import android.content.Context;
import android.content.Intent;

public class DeviceEvent {
	private final Context context;
	private final Intent intent;
	private final Type type;

	public static enum Type {
		PLUGGED,
		UNPLUGGED;
	}

	public DeviceEvent(Type type, Context context, Intent intent) {
		this.type = type;
		this.context = context;
		this.intent = intent;
	}

	Context getContext() {
		return context;
	}

	Intent getIntent() {
		return intent;
	}

	Type getType() {
		return type;
	}
}
