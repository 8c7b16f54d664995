// Stand-in for the RxPermissions 0.9 library (RxJava 1, not served): asks Android for runtime permissions and reports the answers.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;

/**
 * Permissions already granted are answered at once. The others are asked for through a small
 * fragment without a view added to the activity, which receives Android's answer and passes it
 * on. Nothing is asked until the returned Observable is subscribed to.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(@NonNull Activity activity) {
        mActivity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission permission : list) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Emits one Permission per name, in the order given, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> ask(permissions));
    }

    /** Asks for the permissions each time the upstream emits, and emits whether all were granted. */
    public Observable.Transformer<Object, Boolean> ensure(String... permissions) {
        return upstream -> upstream.concatMap(ignored -> request(permissions));
    }

    private Observable<Permission> ask(String[] permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        ResultFragment fragment = null;
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Observable.just(new Permission(true)));
                continue;
            }
            if (fragment == null) {
                fragment = resultFragment();
            }
            ReplaySubject<Permission> subject = fragment.mPending.get(name);
            if (subject == null) {
                // Replaying, because concat subscribes to the later answers only after the
                // earlier ones, and Android gives all of them at once.
                subject = ReplaySubject.create();
                fragment.mPending.put(name, subject);
                missing.add(name);
            }
            answers.add(subject);
        }
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        return Observable.concat(Observable.from(answers));
    }

    private ResultFragment resultFragment() {
        FragmentManager manager = mActivity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** Receives Android's answers and hands each to the subscriber waiting for it. */
    public static class ResultFragment extends Fragment {

        final Map<String, ReplaySubject<Permission>> mPending = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                ReplaySubject<Permission> subject = mPending.remove(permissions[i]);
                if (subject != null) {
                    subject.onNext(new Permission(grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    subject.onCompleted();
                }
            }
        }
    }
}
