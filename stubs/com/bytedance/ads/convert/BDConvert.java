/*
 * Stand-in for the ad-conversion SDK, an ad service: it sends nothing anywhere. init keeps the
 * settings it was given and logs them, with the OAID the custom callback answers, under the tag
 * "BDConvert"; from then on ConvertReportHelper logs the reported events.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvertConfig config;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        Log.d("BDConvert", "init " + config);
    }

    public boolean isInitialized() {
        return config != null;
    }
}
