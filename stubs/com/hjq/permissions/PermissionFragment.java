/*
 * Stand-in for the permissions library's headless fragment: its inherited requestPermissions asks
 * the Activity it is added to.
 */
package com.hjq.permissions;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}
