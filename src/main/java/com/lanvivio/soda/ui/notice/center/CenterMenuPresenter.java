/*
 * Builds the notice page address and passes it to the attached view, so loadNoticeUrl must be
 * called between attach and detach. With a base URL of B and a normalized language of ko, the
 * result is B/notice?device=android&language=ko.
 */
package com.lanvivio.soda.ui.notice.center;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.location.LanguageUtilsKt;
import com.lanvivio.soda.ui.base.BasePresenter;

public class CenterMenuPresenter extends BasePresenter<CenterMenuView> {
    public void loadNoticeUrl(String language) {
        StringBuilder url = new StringBuilder(App.getResourceString(R.string.url_picnic_main));
        url.append("/notice");
        url.append("?device=android");
        url.append("&language=").append(LanguageUtilsKt.normalizeLanguage(language));
        getView().loadUrl(url.toString());
    }
}
