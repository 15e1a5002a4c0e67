package jp.co.velralio.advop.cisplugin.nfc.util;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * This class is used to control Banner.
 */
public class SystemBanner {
    private final Context context;
    private Integer resourceId = null;

    /**
     * Constructor
     *
     * @param context
     *            The Context in which to show banner.
     */
    public SystemBanner(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        this.context = context;
    }

    /**
     * Displays a string resource as the banner message on the panel.
     *
     * @param resId
     *            Resource ID of the message string.
     */
    public void show(int resId) {
        // Keeping the ID rather than the resolved text lets changeLocale re-resolve it in the new
        // language.
        resourceId = resId;
        show(context.getString(resourceId));
    }

    /**
     * Refresh the banner.
     *
     * This method must be called when the language is changed.
     */
    public void changeLocale() {
        // Does nothing until show(int) has been called or after clear, so a locale change never
        // brings back a cleared banner.
        if (resourceId != null) {
            show(context.getString(resourceId));
        }
    }

    /**
     * Clear banner.
     */
    public void clear() {
        if (resourceId != null) {
            resourceId = null;
            // Null yields an empty message list, which the receiver takes as banner removal; this
            // happens only while a banner is recorded, so repeated clears send nothing.
            show(null);
        }
    }

    /**
     * This method is used to show banner.
     *
     * @param message
     *            Message String. If null is specified, the banner is removed.
     */
    private void show(String message) {
        ArrayList<String> messages = new ArrayList<String>(1);

        if (message != null) {
            messages.add(message);
        }

        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.panel.Banner.BANNER_MESSAGE");
        // Tags the broadcast with this package so the panel can tell whose banner it is.
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putStringArrayListExtra("ERR_MESSAGE", messages);

        context.sendBroadcast(intent);
    }
}
