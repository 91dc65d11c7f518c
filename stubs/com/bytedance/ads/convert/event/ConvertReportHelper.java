/*
 * Stand-in for the ad-conversion SDK's event reporter: an event reported after BDConvert.init is
 * logged under the tag "BDConvert"; one reported before is dropped, as there is nowhere to send
 * it.
 */
package com.bytedance.ads.convert.event;

import android.util.Log;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONObject;

public class ConvertReportHelper {

    public static void onEventV3(String event, JSONObject params) {
        if (!BDConvert.INSTANCE.isInitialized()) {
            Log.d("BDConvert", "not initialized, dropped " + event);
            return;
        }
        Log.d("BDConvert", "event " + event + " " + params);
    }
}
