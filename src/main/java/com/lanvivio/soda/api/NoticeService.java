package com.lanvivio.soda.api;

import b.b.j_2;

import com.lanvivio.soda.model.NoticeInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoticeService {

    /**
     * device=android is fixed in the path. Language and time are appended as further query
     * parameters.
     */
    @GET("/notice/new?device=android")
    j_2<NoticeInfo> getNotices(@Query("language") String language, @Query("time") String time);
}
