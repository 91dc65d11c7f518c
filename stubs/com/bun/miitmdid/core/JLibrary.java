/*
 * Stand-in for the MSA identifier SDK's loader, which readies the SDK's native part; nothing needs
 * loading here.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
