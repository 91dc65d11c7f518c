/* Stand-in for the ad-conversion SDK's settings, handed to BDConvert.init. */
package com.bytedance.ads.convert.config;

public class BDConvertConfig {

    /** Answers the OAID that the app found itself. */
    public interface CustomOaidCallback {
        String getOaid();
    }

    boolean enableLog;
    boolean enableOAID;
    CustomOaidCallback customOaidCallback;

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
    }

    public void setCustomOaidCallback(CustomOaidCallback callback) {
        this.customOaidCallback = callback;
    }

    @Override
    public String toString() {
        return "enableLog=" + enableLog + " enableOAID=" + enableOAID
                + " oaid=" + (customOaidCallback == null ? null : customOaidCallback.getOaid());
    }
}
