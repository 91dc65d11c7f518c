/*
 * Checks under Robolectric that AndroidApiHelper.requestPermissions, given a PermissionFragment
 * attached to a live Activity, leads that Activity to start the platform permission request with
 * the same names and request code.
 */
package com.g.gysdk.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.hjq.permissions.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiHelperTest {

    @Test
    public void requestPermissionsAsksTheFragmentsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment before the call returns, so it has a host Activity to
        // send the request to.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();

        AndroidApiHelper.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, 7);

        // Robolectric records the permission request as an intent started for result; had nothing
        // been started this is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertEquals(7, request.requestCode);
    }
}
