package com.easefun.polyv.businesssdk.net.service;

import com.easefun.polyv.businesssdk.model.video.PolyvVideoVO;
import com.easefun.polyv.foundationsdk.net.PolyvResponseBean;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Two ways to load video data by vid: the .json endpoint through an Observable of a generic
 * response bean, and the .js endpoint through a Call converted to PolyvVideoVO.
 */
public interface VideoJsonApi {
    @GET("/videojson/{vid}.json")
    Observable<PolyvResponseBean> getVideoJson(@Path("vid") String vid);

    @GET("/videojson/{vid}.js")
    Call<PolyvVideoVO> getVideoJsonp(@Path("vid") String vid);
}
