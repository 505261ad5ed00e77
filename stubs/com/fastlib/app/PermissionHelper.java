// Stands in for the unserved com.fastlib library: asks for runtime permissions and runs the granted or denied action.
package com.fastlib.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    static final int REQUEST_CODE = 0x7f00;
    private Runnable mGranted, mDenied;

    public void requestPermission(Activity activity, String[] permissions, Runnable granted, Runnable denied) {
        boolean allGranted = true;
        for (String permission : permissions)
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        if (allGranted) {
            granted.run();
            return;
        }
        mGranted = granted;
        mDenied = denied;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mGranted == null)
            return;
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults)
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        Runnable action = allGranted ? mGranted : mDenied;
        mGranted = mDenied = null;
        action.run();
    }
}
