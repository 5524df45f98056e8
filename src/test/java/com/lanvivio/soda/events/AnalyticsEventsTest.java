/*
 * Fires filter, menu, preference and gallery events, then reads them back from Robolectric's
 * captured log under the FirebaseAnalytics tag. Only the text after the first ": " of each message
 * is compared, as "name value=...".
 */
package com.lanvivio.soda.events;

import android.content.Context;

import com.lanvivio.soda.data.model.Operation;
import com.lanvivio.soda.effect.filters.FilterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @Test
    public void eventsGoOutUnderTheirFamilyNameWithTheirValue() {
        Context context = RuntimeEnvironment.getApplication();
        // The camera's filter is Blossom, a sky filter mixed at 0.8.
        Operation first = FilterManager.getBlossom().getSelectedFilter().second.getOperation().get(0);
        // Restoring 0.8 in finally leaves the shared Blossom filter as it was, even if a log call
        // throws.
        try {
            FilterEvent.FilterEventLogger.logAdjust(context);
            first.setMix(1f);
            FilterEvent.FilterEventLogger.logAdjust(context);
            first.setMix(0.3f);
            FilterEvent.FilterEventLogger.logAdjust(context);
        } finally {
            first.setMix(0.8f);
        }
        FilterEvent.FilterEventLogger.logSelect(context);
        MenuEvent.MenuEventLogger.logGallery(context);
        PreferenceEvents.Companion.trackReview(context);
        GalleryEvents.Companion.trackGallery(context);

        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg.substring(log.msg.indexOf(": ") + 2)).collect(Collectors.toList());
        // The adjust value is bucketed from the first operation's mix: 0.8 gives 1st_70_99, 1.0
        // gives 1st_Default and 0.3 gives 1st_30_50.
        assertEquals(Arrays.asList("FR01_Adjust_SS value=1st_70_99", "FR01_Adjust_SS value=1st_Default",
                "FR01_Adjust_SS value=1st_30_50", "FR02_Blossom value=1", "FM01_Gallery value=1",
                "PR05_Review value=1", "GA02_Gallery value=1"), events);
    }
}
