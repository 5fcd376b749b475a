/*
 * Requests runtime permissions through RxPermissions and reduces the results to a single callback.
 * requestEach emits one Permission per name, and toList waits for all of them. The loop then stops
 * at the first denied entry and reports it as a plain refusal when Android would still show a
 * rationale, or otherwise as a never-ask-again refusal. Success fires only when every entry was
 * granted.
 */
package com.obvalia.planhomedownloader.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionUtil {
    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(Permission permission);

        void onRequestPermissionFailureWithAskNeverAgain(Permission permission);
    }

    public static void requestPermission(Activity activity, RequestPermission callback, String... permissions) {
        new RxPermissions(activity).requestEach(permissions).toList().subscribe(list -> {
            for (Permission permission : list) {
                if (permission.granted) {
                    continue;
                }
                if (permission.shouldShowRequestPermissionRationale) {
                    callback.onRequestPermissionFailure(permission);
                } else {
                    callback.onRequestPermissionFailureWithAskNeverAgain(permission);
                }
                // Only the first denial is reported; later denied entries get no callback.
                return;
            }
            callback.onRequestPermissionSuccess();
        });
    }
}
