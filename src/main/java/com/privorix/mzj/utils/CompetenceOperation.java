/*
 * Asks for one permission at a time and remembers, per request code, the message to show if it is
 * refused. The apply methods store that message before requesting. onRequestPermissionsResult,
 * which the host must forward, takes the message back out and reports to the callback set with
 * setBack. On a refusal with a message it opens a dialog that points to settings. The callback
 * must be set first, since no path checks it for null.
 */
package com.privorix.mzj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请（单个权限，拒绝时提示）。Granted or below API 23 calls back at once. On a denial the
 * message given with the request is shown, with a button to the app's settings page.
 */
public class CompetenceOperation {
    private applyCompetenceBack back;
    /**
     * The message of each pending request, by request code, until its result arrives.
     */
    private Map<Integer, CharSequence> messages = new HashMap<>();

    public interface applyCompetenceBack {
        void applyCompetenceSuss(String permission, int requestCode);

        void applyCompetenceFailure(String permission, int requestCode);
    }

    public void setBack(applyCompetenceBack back) {
        this.back = back;
    }

    public void applyCompetenceActivity(Activity activity, String permission, int requestCode, CharSequence message) {
        if (isGranted(activity, permission)) {
            back.applyCompetenceSuss(permission, requestCode);
        } else {
            messages.put(requestCode, message);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Requests through the fragment, so the result reaches the fragment's own override.
     */
    public void applyCompetenceFragment(Activity activity, Fragment fragment, String permission, int requestCode, CharSequence message) {
        if (isGranted(activity, permission)) {
            back.applyCompetenceSuss(permission, requestCode);
        } else {
            messages.put(requestCode, message);
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Removing instead of reading means each message serves one result only, and an
        // interrupted request with an empty result still clears it.
        CharSequence message = messages.remove(requestCode);
        // Only the first permission and first grant result are read, since every request here asks
        // for one; an empty array gives the callback a null permission.
        String permission = permissions.length > 0 ? permissions[0] : null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            back.applyCompetenceSuss(permission, requestCode);
            return;
        }
        // Failure is reported before the dialog opens, so the callback runs whether or not the
        // user goes to settings.
        back.applyCompetenceFailure(permission, requestCode);
        if (message != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package URI opens this app's own details page in system
                            // settings; the negative button has no listener and only closes the
                            // dialog.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
