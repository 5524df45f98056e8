package com.lanvivio.soda.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvivio.soda.R;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.stubs.NoticeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void showsTheNoticePageOfTheServerAndGoesBack() throws Exception {
        Hosts.install();
        NoticeServer.add(null, "Spring update", "New skies", new Date());
        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        String url = shadowOf((WebView) notice.findViewById(R.id.notice_center_view)).getLastLoadedUrl();
        assertEquals(notice.getString(R.string.url_picnic_main) + "/notice?device=android&language=en", url);
        // Robolectric's WebView renders nothing, so the page it was sent to is fetched here.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Spring update"));
        }

        notice.findViewById(R.id.notice_top_move_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isFinishing());
    }
}
