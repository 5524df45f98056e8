// Stand-in for RxPermissions 0.9 (not served by any registry): checks runtime permissions, asks the system for the missing ones through a headless fragment and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.SingleSubject;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * For each upstream item, asks for the permissions not yet granted and then emits one
     * Permission per name, in the given order.
     */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return upstream -> upstream.concatMap(item -> request(permissions));
    }

    private Observable<Permission> request(final String[] permissions) {
        final List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            // Permissions revoked by policy are asked for here like any other missing permission,
            // whereas RxPermissions emits them as denied without asking.
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            return Observable.fromArray(permissions).map(name -> new Permission(name, true, false));
        }
        // A second request made before the first is answered replaces pending, so only the newest
        // subject gets an answer; RxPermissions keeps one subject per permission name and does not
        // ask again for a name it is still waiting on.
        return requester().request(missing.toArray(new String[0])).flatMapObservable(answers ->
                Observable.fromArray(permissions).map(name -> {
                    Boolean answer = answers.get(name);
                    boolean granted = answer != null ? answer
                            : ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
                    return new Permission(name, granted,
                            !granted && activity.shouldShowRequestPermissionRationale(name));
                }));
    }

    private Requester requester() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        Requester requester = (Requester) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (requester == null) {
            requester = new Requester();
            fragmentManager.beginTransaction().add(requester, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return requester;
    }

    /**
     * Headless fragment that receives the system's answer to its own request.
     */
    public static class Requester extends Fragment {

        private static final int REQUEST_CODE = 42;

        private SingleSubject<Map<String, Boolean>> pending;

        public Requester() {
            setRetainInstance(true);
        }

        SingleSubject<Map<String, Boolean>> request(String[] permissions) {
            SingleSubject<Map<String, Boolean>> answer = SingleSubject.create();
            pending = answer;
            requestPermissions(permissions, REQUEST_CODE);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            Map<String, Boolean> answers = new HashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                answers.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            SingleSubject<Map<String, Boolean>> answer = pending;
            pending = null;
            answer.onSuccess(answers);
        }
    }
}
