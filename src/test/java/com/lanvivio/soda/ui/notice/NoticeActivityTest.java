package com.lanvivio.soda.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvivio.soda.R;
import com.lanvivio.soda.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void showsTheNoticePageOfTheServerAndGoesBack() {
        Hosts.install();
        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        String url = shadowOf((WebView) notice.findViewById(R.id.notice_center_view)).getLastLoadedUrl();
        assertEquals(notice.getString(R.string.url_picnic_main) + "/notice?device=android&language=en", url);

        notice.findViewById(R.id.notice_top_move_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isFinishing());
    }
}
