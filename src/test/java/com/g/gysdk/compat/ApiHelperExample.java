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
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.hjq.permissions.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperExample {

    /**
     * All wrappers run in one method in a fixed order, so an exception in an early step stops
     * every later line from printing.
     */
    @Test
    public void run() throws Exception {
        NotificationChannel channel = AndroidApiHelper.createNotificationChannel("news", "News",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Printing the three values read back from the channel shows whether the wrapper kept the
        // id, name and importance it was given.
        System.out.println("channel => " + channel.getId() + " " + channel.getName() + " " + channel.getImportance());

        // Robolectric's Os cannot duplicate a descriptor, which ExifInterface does: the same one serves.
        Libcore.os = new ForwardingOs(Libcore.os) {
            @Override
            public FileDescriptor dup(FileDescriptor fd) {
                // Libcore.os is a static field, so this wrapper stays in force for the rest of the
                // run; every other Os call passes through to the instance it wraps.
                return fd;
            }
        };
        File image = File.createTempFile("image", ".jpg");
        image.deleteOnExit();
        // The image is written 8 wide and 4 high, the two sizes whose tags the exif line prints.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", image);
        // try-with-resources keeps the stream, and so its descriptor, open while the ExifInterface
        // is made and read, and closes it afterwards.
        try (FileInputStream in = new FileInputStream(image)) {
            ExifInterface exif = AndroidApiHelper.createExifInterface(in.getFD());
            System.out.println("exif => " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x"
                    + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        }

        KeyGenParameterSpec spec = AndroidApiHelper.createKeyGenParameterSpecBuilder("example-key",
                KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256).build();
        // getPurposes prints the bit mask, so PURPOSE_SIGN alone shows as 4.
        System.out.println("key spec => " + spec.getKeystoreAlias() + " purposes " + spec.getPurposes());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFragment fragment = new PermissionFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        AndroidApiHelper.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, 7);
        // The started intent's extras carry the permission names; if no request was started,
        // getNextStartedActivityForResult gives null and this line throws.
        System.out.println("permission request => " + shadowOf(activity).getNextStartedActivityForResult().intent.getExtras());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // outConfig and outColorSpace are fields a decode normally fills; here the wrappers set
        // them directly, so the print shows only what each wrapper stored.
        AndroidApiHelper.setOutConfig(options, Bitmap.Config.ARGB_8888);
        AndroidApiHelper.setInPreferredColorSpace(options, ColorSpace.get(ColorSpace.Named.SRGB));
        AndroidApiHelper.setOutColorSpace(options, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        System.out.println("options => " + options.outConfig + " " + options.inPreferredColorSpace.getName()
                + " " + options.outColorSpace.getName());

        // Only that the call returns without throwing is shown here.
        AndroidApiHelper.doNothing();
        System.out.println("doNothing => returned");
    }
}
