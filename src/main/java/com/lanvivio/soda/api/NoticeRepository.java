/*
 * Requests new notices from the server through Retrofit and hands them back as an RxJava Maybe.
 * getInstance returns the one lazily created instance. fetchNotices reads the base URL from a
 * string resource, the normalized device language and the stored last notice check time. It then
 * builds a fresh Retrofit client on each call and asks NoticeService for the notices.
 */
package com.lanvivio.soda.api;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import com.lanvivio.camera_common.util.DateUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.location.LanguageUtilsKt;
import com.lanvivio.soda.model.NoticeInfo;

import java.util.Date;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoticeRepository {

    private static final String TAG = "a";

    private NoticeRepository() {
    }

    private static class InstanceHolder {

        private static final NoticeRepository INSTANCE = new NoticeRepository();
    }

    public static NoticeRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Maybe<NoticeInfo> fetchNotices(Context context) {
        String baseUrl = context.getResources().getString(R.string.url_picnic_main);
        String lang = LanguageUtilsKt.normalizeLanguage(Locale.getDefault().getLanguage());
        long last = App.getCameraSettings().getLastNoticeCheckDate();

        // The stored millisecond time becomes a Date and is then formatted by DateUtils, giving
        // the string sent as the time query parameter.
        String time = DateUtils.formatDate(new Date(last));

        Retrofit retrofit = createRetrofit(baseUrl);
        NoticeService service = retrofit.create(NoticeService.class);
        return service.getNotices(lang, time);
    }

    private Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }
}
