/*
 * Wraps constructors and BitmapFactory.Options field writes from newer Android API levels in
 * static one-line methods, so callers reach those classes only through this helper; each method
 * forwards its arguments unchanged and keeps no state.
 */
package com.g.gysdk.compat;

import android.app.NotificationChannel;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.hjq.permissions.PermissionFragment;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 对新版 Android API 调用的静态封装。
 */
public final class AndroidApiHelper {

    /**
     * Returns a new channel object only; registering it with a NotificationManager is left to the
     * caller.
     */
    public static NotificationChannel createNotificationChannel(String channelId,
            CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static ExifInterface createExifInterface(FileDescriptor fd) throws IOException {
        return new ExifInterface(fd);
    }

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias,
            int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static void doNothing() {

    }

    /**
     * Delegates to the fragment's own requestPermissions and passes the caller's request code
     * through unchanged.
     */
    public static void requestPermissions(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }

    /**
     * The out* fields are normally written by BitmapFactory during decoding, so a value set here
     * may be replaced by the next decode that uses these options.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config outConfig) {
        options.outConfig = outConfig;
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

}
