/*
 * Stand-in for the channel reader: the channel is the comment of the installed package's file
 * (the application's sourceDir), where the packaging step writes it; null when there is none.
 */
package com.baidu.appwalle;

import android.content.Context;

import java.util.zip.ZipFile;

public class ChannelReader {

    public static String get(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) {
            return null;
        }
        try (ZipFile apk = new ZipFile(path)) {
            return apk.getComment();
        } catch (Exception e) {
            return null;
        }
    }
}
