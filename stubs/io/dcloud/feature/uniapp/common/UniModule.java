/*
 * Stand-in for the uni-app host's native module base class: the host sets mUniSDKInstance on each
 * module it loads and forwards activity results to onActivityResult.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /** Results that a module does not consume end here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
