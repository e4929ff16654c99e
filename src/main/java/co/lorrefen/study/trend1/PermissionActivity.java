package co.lorrefen.study.trend1;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Checks and asks for the file permission that downloads and image picking need.
 */
public class PermissionActivity extends AppCompatActivity {
    public static final int FILE_PERMISSION_REQUEST_CODE = 5;

    /**
     * Always true above Q (API 29); below it, read and write external storage must both be granted.
     */
    public static boolean hasFilePermission(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return true;

        final String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Above S_V2 (API 32) opens the all-files-access settings page of this package; below it asks
     * at run time under FILE_PERMISSION_REQUEST_CODE.
     */
    public void requestFilePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else {
            String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, perms, FILE_PERMISSION_REQUEST_CODE);
        }
    }
}
