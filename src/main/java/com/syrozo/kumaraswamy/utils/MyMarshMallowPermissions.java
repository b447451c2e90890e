package com.syrozo.kumaraswamy.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * MyMarshMallowPermissions
 *
 * Run-time permission checks and requests for a fragment. Requests go through the fragment, so
 * the answer arrives in its onRequestPermissionsResult with one of the request codes below.
 */
public class MyMarshMallowPermissions {

    // gallery and sharing
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    // storage for the picture the camera takes
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA = 4;

    Fragment fragment;

    public MyMarshMallowPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForExternalStorageCamera() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForCamera() {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForExternalStorageCamera() {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_CAMERA);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
