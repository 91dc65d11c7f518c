/*
 * Stand-in for the Honor device identifier SDK, which asks a device service for the advertising
 * id. Here the device's answer is read from the global settings "honor_oaid" and
 * "honor_oaid_limit" (1 = limited), which a run sets; with no id set the device gives none.
 */
package com.hihonor.ads.identifier;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        String id = Settings.Global.getString(context.getContentResolver(), "honor_oaid");
        if (id == null) {
            return null;
        }
        Info info = new Info();
        info.id = id;
        info.isLimit = Settings.Global.getInt(context.getContentResolver(), "honor_oaid_limit", 0) == 1;
        return info;
    }

    public static class Info {
        public String id;
        public boolean isLimit;
    }
}
