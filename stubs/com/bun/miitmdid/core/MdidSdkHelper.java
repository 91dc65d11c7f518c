/*
 * Stand-in for the MSA identifier SDK, which asks the device for its OAID. Here the device's
 * answer is the global setting "msa_oaid", which a run sets; with none set the device reports
 * no support. The listener is told at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String oaid = isGetOAID ? Settings.Global.getString(context.getContentResolver(), "msa_oaid") : null;
        boolean supported = oaid != null;
        listener.OnSupport(supported, new IdSupplier(oaid));
        return supported ? 0 : 1; // 0: ready, 1: the device does not support it
    }
}
