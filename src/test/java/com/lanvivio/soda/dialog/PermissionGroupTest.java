/*
 * Sends three permission groups through a request followed by a simulated system answer from
 * Hosts.answerPermissions. Every listener callback is recorded as a string, so one assertion at
 * the end checks both which answers came and their order.
 */
package com.lanvivio.soda.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.lanvivio.soda.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGroupTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * All three listeners are set before each request so that whichever outcome arrives is
     * recorded. The do-not-request listener receives the list of permission names involved.
     */
    private void request(PermissionGroup group, Activity activity) {
        group.withGrantListener(() -> answers.add("granted"))
                .withRevokeListener(() -> answers.add("revoked"))
                .withDoNotRequestListener(names -> answers.add("never " + names))
                .request(activity);
    }

    @Test
    public void asksTheSystemAndReportsEachAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        request(PermissionGroup.CAMERA, activity);
        // The three answer pairs used here, (true, true), (false, true) and (false, false), are
        // expected to give granted, revoked and never, in that order.
        Hosts.answerPermissions(activity, true, true);
        assertTrue(PermissionGroup.CAMERA.isGranted(activity));

        request(PermissionGroup.LOCATION, activity);
        Hosts.answerPermissions(activity, false, true);

        request(PermissionGroup.STORAGE, activity);
        Hosts.answerPermissions(activity, false, false);

        // Already granted: answered without asking.
        request(PermissionGroup.CAMERA, activity);

        // The fourth "granted" comes from the repeated CAMERA request, which needs no Hosts
        // answer. The never entry lists both storage permissions, read before write.
        assertEquals(Arrays.asList("granted", "revoked",
                "never " + Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "granted"), answers);
    }
}
