/*
 * Retrofit interface for the configuration, geo and media endpoints. Each call returns an RxJava
 * Single that emits one parsed body or an error. getConfig and getParentConfig take a full
 * address, while getGeoInfo and getMedia are relative paths resolved against the Retrofit base
 * URL.
 */
package com.draratro.axnmobile.services.dpgapi

import com.draratro.axnmobile.model.AppJsonModels.DPGConfig
import com.draratro.axnmobile.services.dpgapi.response.DefaultConfig
import com.draratro.axnmobile.services.dpgapi.response.GeoInfo
import com.draratro.axnmobile.services.dpgapi.response.MediaItem

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface DpgApi {

    @GET
    fun getConfig(@Url url:String): Single<DPGConfig>

    @GET
    fun getParentConfig(@Url url:String): Single<DefaultConfig>

    /**
     * Kotlin fills apiVersion with "2.0" when a caller omits it.
     */
    @GET("geo/country")
    fun getGeoInfo(
        @Query("tenantId") tenantId:Int,
        @Query("partnerId") partnerId: Int,
        @Query("api-version") apiVersion: String = "2.0"
    ): Single<GeoInfo>

    /**
     * Example: mediaId "abc" and geoCode "US" request
     * details/media/abc/US?tenantId=…&partnerId=…&api-version=2.0&format=json. Retrofit sends no
     * keyword header when keyword is null.
     */
    @GET("details/media/{mediaId}/{geoCode}")
    fun getMedia(
        @Path("mediaId") mediaId:String,
        @Path("geoCode") geoCode:String,
        @Query("tenantId") tenantId:Int,
        @Query("partnerId") partnerId: Int,
        @Query("api-version") apiVersion: String = "2.0",
        @Query("format") format: String = "json",
        @Header("Authorization") authorization: String,
        @Header("keyword") keyword: String?
    ): Single<MediaItem>
}
