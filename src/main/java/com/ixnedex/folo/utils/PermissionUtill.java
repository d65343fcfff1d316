/*
 * The verify methods pass fixed permission lists to missingPermissions, which checks each entry
 * with ContextCompat. The two version helpers only compare the SDK level and check no permission.
 */
package com.ixnedex.folo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks: each verify method returns the permissions not yet granted.
 */
public class PermissionUtill {

    public List<String> verifyStoragePermissions(Context context) {
        return missingPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public List<String> verifyCameraPermissions(Context context) {
        return missingPermissions(context, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the entries not granted, in the given order; an empty list means all are granted.
     */
    private List<String> missingPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Runtime permissions exist from Android M (API 23). */
    public boolean checkMarshMellowPermission() {
        // Below API 23, permissions are granted at install, so callers can skip runtime requests
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** From Android N (API 24) files are shared through the FileProvider. */
    public boolean checkNougatPermission() {
        // Only compares the SDK level against N; it grants and checks nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
