/*
 * Robolectric test of the notice screen: after Hosts.install it checks the address the WebView
 * loads. It then calls the screen's WebViewClient with one error for a page resource and one for
 * the page itself, and checks the view's alpha after each. Last, it checks that the back button
 * finishes the screen.
 */
package com.lanvivio.soda.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvivio.soda.R;
import com.lanvivio.soda.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void showsTheNoticePageOfTheServerAndGoesBack() {
        Hosts.install();
        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        String url = shadowOf((WebView) notice.findViewById(R.id.notice_center_view)).getLastLoadedUrl();
        // The address is the server base from a string resource plus the notice path, with the
        // device and language as query parameters.
        assertEquals(notice.getString(R.string.url_picnic_main) + "/notice?device=android&language=en", url);

        // A script of the page that fails to load leaves the page shown; the page failing hides it.
        WebView view = notice.findViewById(R.id.notice_center_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An error on a request that is not for the main frame leaves alpha at 1; the same error
        // on the main frame sets it to 0.
        client.onReceivedError(view, request(false), error());
        assertEquals(1f, view.getAlpha(), 0f);
        client.onReceivedError(view, request(true), error());
        assertEquals(0f, view.getAlpha(), 0f);

        notice.findViewById(R.id.notice_top_move_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isFinishing());
    }

    /**
     * Answers getUrl with a fixed script address and every other method with mainFrame, so it fits
     * only methods returning boolean, such as isForMainFrame.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse("http://localhost:18089/notice.js") : mainFrame);
    }

    /**
     * A fixed host-lookup failure; only its code and description are given.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
