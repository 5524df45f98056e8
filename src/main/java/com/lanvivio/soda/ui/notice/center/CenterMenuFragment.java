/*
 * Hosts a web view that shows a notice page, using a small presenter pattern. onCreate creates and
 * attaches a CenterMenuPresenter. onCreateView then asks the presenter to build the page address
 * from the device language, and the presenter calls back into loadUrl, which configures the web
 * view and starts loading. Resume and pause forward to the presenter's start and stop, and
 * onDestroy detaches it. Depending on the error code, a load error either hides the web view or
 * reloads it.
 */
package com.lanvivio.soda.ui.notice.center;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class CenterMenuFragment extends BaseFragment implements CenterMenuView {
    private static final String TAG = "CenterMenuFragment";

    @BindView(R.id.notice_center_view)
    public WebView notice;

    private CenterMenuPresenter presenter;

    /**
     * The arguments bundle is empty; attaching it means getArguments returns a bundle rather than
     * null.
     */
    public static CenterMenuFragment newInstance() {
        CenterMenuFragment fragment = new CenterMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One presenter is made per fragment instance, before onCreateView needs it.
        presenter = new CenterMenuPresenter();
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This call comes after super.onCreateView because the presenter calls loadUrl
        // synchronously, and the notice view must be bound by then. The language is the default
        // locale's code, for example en.
        presenter.loadNoticeUrl(Locale.getDefault().getLanguage());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.notice_menu_center;
    }

    @Override
    public void loadUrl(String url) {
        // With these settings the page's scripts run, and http resources on an https page are
        // loaded. They are set before loadUrl so the first load already uses them.
        notice.getSettings().setJavaScriptEnabled(true);
        notice.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Each call replaces any earlier client; the page start and finish overrides only defer to
        // the default behaviour.
        notice.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The listed network, file and authentication failures make the view transparent
                // instead of leaving the error page visible. Any error code not listed here
                // triggers a reload.
                switch (errorCode) {
                    case WebViewClient.ERROR_AUTHENTICATION:
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    case WebViewClient.ERROR_FILE:
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    case WebViewClient.ERROR_UNKNOWN:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        // Alpha 0 hides the content, but the view keeps its place in the layout
                        // and still receives touches.
                        view.setAlpha(0f);
                        break;
                    default:
                        view.reload();
                        break;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and later this newer callback is the one invoked, so it forwards the
                // page's own (main frame) failures to the older overload, the only ones that one
                // is told of, so that both paths share one error policy.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        // Loading starts only after the settings and the client are in place, so the error
        // handling covers the first load.
        notice.loadUrl(url);
    }
}
