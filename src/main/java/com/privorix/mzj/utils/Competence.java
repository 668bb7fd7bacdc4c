/*
 * Requests several permissions in one system dialog and reports through the single callback set
 * with setBack. That callback must be set before any apply call or result, since each path calls
 * it without a null check. Only permissions not yet granted are asked for. The outcome arrives
 * only if the host's onRequestPermissionsResult passes its arrays on to this class's method.
 */
package com.privorix.mzj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请（多个权限，无提示）。Granted or below API 23 calls back at once; otherwise the
 * missing permissions are requested and the host forwards onRequestPermissionsResult here.
 */
public class Competence {
    private applyCompetenceBack back;

    public interface applyCompetenceBack {
        void applyCompetenceSuss(int requestCode);

        void applyCompetenceFailure(List<String> permissions, int requestCode);
    }

    public void setBack(applyCompetenceBack back) {
        this.back = back;
    }

    public void applyCompetenceActivity(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = getMissing(activity, permissions);
        // An empty permissions array also counts as nothing missing and reports success at once.
        if (missing.isEmpty()) {
            back.applyCompetenceSuss(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Requests through the fragment, so the result reaches the fragment's own override.
     */
    public void applyCompetenceFragment(Activity activity, Fragment fragment, int requestCode, String[] permissions) {
        List<String> missing = getMissing(activity, permissions);
        if (missing.isEmpty()) {
            back.applyCompetenceSuss(requestCode);
        } else {
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Suss when every permission was granted, else Failure with the denied ones.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // grantResults and permissions are read in pairs by index, so both must be the arrays the
        // system delivered for this request.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty grantResults, which the system delivers when the request is interrupted, goes
        // to Failure with an empty denied list rather than to Suss.
        if (grantResults.length > 0 && denied.isEmpty()) {
            back.applyCompetenceSuss(requestCode);
        } else {
            back.applyCompetenceFailure(denied, requestCode);
        }
    }

    private static List<String> getMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Permissions come with the install below API 23, so the check is skipped there and the
        // list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }
}
