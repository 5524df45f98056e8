/*
 * Declares the Retrofit GET request for new Android notices, with language and time sent as query
 * parameters.
 */
package com.lanvivio.soda.api;

import io.reactivex.Maybe;

import com.lanvivio.soda.model.NoticeInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeService {

    @GET("/notice/new?device=android")
    Maybe<NoticeInfo> getNotices(@Query("language") String language, @Query("time") String time);
}
