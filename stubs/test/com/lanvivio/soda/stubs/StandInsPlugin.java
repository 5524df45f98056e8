// Robolectric plugin for the stand-ins, listed in src/test/resources/META-INF/services: before each test's app starts, it leaves the "media" authority to MediaStoreStandIn.
package com.lanvivio.soda.stubs;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class StandInsPlugin implements TestEnvironmentLifecyclePlugin {

    /**
     * Robolectric's own media provider keeps the rules of scoped storage and refuses the _data
     * paths an app targeting SDK 28 writes; without it, the package manager answers "media" with
     * MediaStoreStandIn.
     */
    @Override
    public void onSetupApplicationState() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }
}
