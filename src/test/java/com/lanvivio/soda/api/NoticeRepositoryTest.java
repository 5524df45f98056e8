/*
 * Seeds the stub notice server with four notices placed around a last check one day ago. It then
 * checks that the repository counts only the notices newer than that check and not tagged with
 * another language.
 */
package com.lanvivio.soda.api;

import static org.junit.Assert.assertEquals;

import com.lanvivio.soda.App;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.stubs.NoticeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NoticeRepositoryTest {

    @Test
    public void countsNoticesNewerThanTheLastCheckInTheDeviceLanguage() {
        Hosts.install();
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        App.getCameraSettings().setLastNoticeCheckDate(now - day);
        NoticeServer.add("en", "New filters", "Three sky filters.", new Date(now - day / 2));
        NoticeServer.add(null, "Maintenance", "Back soon.", new Date(now - day / 4));
        NoticeServer.add("en", "Old news", "Seen already.", new Date(now - 2 * day));
        NoticeServer.add("ko", "Korean only", "Not for this device.", new Date(now - day / 2));

        // blockingGet waits for the single result before the count is read.
        int count = NoticeRepository.getInstance().fetchNotices(RuntimeEnvironment.getApplication()).blockingGet().getCount();

        // "New filters" (en, half a day old) and "Maintenance" (no language) count. "Old news" is
        // older than the check and "Korean only" is in another language, so the count is 2.
        assertEquals(2, count);
    }
}
