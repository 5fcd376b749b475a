// Stand-in for RxPermissions (not served here): asks Android through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            for (String name : permissions) {
                if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                    FragmentManager manager = activity.getFragmentManager();
                    RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
                    if (fragment == null) {
                        fragment = new RequestFragment();
                        manager.beginTransaction().add(fragment, TAG).commitNow();
                    }
                    fragment.emitter = emitter;
                    // This stub requests every name once any one is missing, unlike RxPermissions,
                    // which emits already granted names at once and requests only the rest.
                    fragment.requestPermissions(permissions, 1);
                    return;
                }
            }
            for (String name : permissions) {
                emitter.onNext(new Permission(name, true, false));
            }
            emitter.onComplete();
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                emitter.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
        }
    }
}
