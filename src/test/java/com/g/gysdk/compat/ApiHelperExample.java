/*
 * Calls each AndroidApiHelper wrapper on input of its own under Robolectric and prints what comes
 * back. Not part of the test run; README.md gives the command.
 */
package com.g.gysdk.compat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.os.ParcelFileDescriptor;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.hjq.permissions.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperExample {

    @Test
    public void run() throws Exception {
        NotificationChannel channel = AndroidApiHelper.createNotificationChannel("news", "News",
                NotificationManager.IMPORTANCE_DEFAULT);
        System.out.println("channel => " + channel.getId() + " " + channel.getName() + " " + channel.getImportance());

        // A pipe, as Robolectric cannot duplicate a seekable descriptor.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Thread writer = new Thread(() -> {
            try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        writer.start();
        ExifInterface exif = AndroidApiHelper.createExifInterface(pipe[0].getFileDescriptor());
        System.out.println("exif => " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x"
                + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        writer.join();

        KeyGenParameterSpec spec = AndroidApiHelper.createKeyGenParameterSpecBuilder("example-key",
                KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256).build();
        System.out.println("key spec => " + spec.getKeystoreAlias() + " purposes " + spec.getPurposes());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFragment fragment = new PermissionFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        AndroidApiHelper.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, 7);
        System.out.println("permission request => " + shadowOf(activity).getNextStartedActivityForResult().intent.getExtras());

        BitmapFactory.Options options = new BitmapFactory.Options();
        AndroidApiHelper.setOutConfig(options, Bitmap.Config.ARGB_8888);
        AndroidApiHelper.setInPreferredColorSpace(options, ColorSpace.get(ColorSpace.Named.SRGB));
        AndroidApiHelper.setOutColorSpace(options, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        System.out.println("options => " + options.outConfig + " " + options.inPreferredColorSpace.getName()
                + " " + options.outColorSpace.getName());

        AndroidApiHelper.doNothing();
        System.out.println("doNothing => returned");
    }
}
