package com.draratro.axnmobile.services.dpgapi

import com.draratro.axnmobile.model.AppJsonModels.DPGConfig
import com.draratro.axnmobile.model.AppJsonModels.GeoAvailability
import com.draratro.axnmobile.model.AppJsonModels.PlayerInstance
import com.draratro.axnmobile.services.api.ApiManager
import com.draratro.axnmobile.services.dpgapi.response.DefaultConfig
import com.draratro.axnmobile.services.dpgapi.response.GeoInfo
import com.draratro.axnmobile.services.dpgapi.response.MediaItem
import com.draratro.axnmobile.ui.HomeActivity
import com.google.gson.GsonBuilder

import io.reactivex.Single

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Calls the DPG API through DpgApi. Every Single runs on io and delivers on the main thread, as
 * ApiManager.applySingleDefaultTransformers does, because callers change views and counters.
 */
object DpgApiManager {

    /**
     * Built on first use. The base address is the system property app.dpg.base and must end in '/'.
     * GeoAdapter reads the "geos" object of a DPG config.
     */
    private val api: DpgApi by lazy {
        val gson = GsonBuilder()
            .registerTypeAdapter(GeoAvailability::class.java, GeoAdapter())
            .create()
        Retrofit.Builder()
            .baseUrl(System.getProperty("app.dpg.base", "https://dpg.example/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(DpgApi::class.java)
    }

    fun getConfig(url: String): Single<DPGConfig> =
        api.getConfig(url).compose(ApiManager.applySingleDefaultTransformers())

    fun getParentConfig(url: String): Single<DefaultConfig> =
        api.getParentConfig(url).compose(ApiManager.applySingleDefaultTransformers())

    /**
     * The tenant and partner ids come from the channel's DPG config. They are looked up when the
     * Single is subscribed, so a channel without a config ends the Single with an error.
     */
    fun getGeoBlock(channelId: Long): Single<GeoInfo> =
        Single.defer {
            val player = playerInstance(channelId)
            api.getGeoInfo(player.tenantId, player.partnerId)
        }.compose(ApiManager.applySingleDefaultTransformers())

    /**
     * The channel's partner key is sent as the Authorization header; no keyword header is sent.
     * A null country code leaves the geoCode path segment empty.
     */
    fun getMediaItem(mediaId: String, channelId: Long, countryCode: String?): Single<MediaItem> =
        Single.defer {
            val player = playerInstance(channelId)
            api.getMedia(
                mediaId = mediaId,
                geoCode = countryCode.orEmpty(),
                tenantId = player.tenantId,
                partnerId = player.partnerId,
                authorization = player.partnerKey,
                keyword = null
            )
        }.compose(ApiManager.applySingleDefaultTransformers())

    /**
     * The last content channel of the current instance with this id, as getLicenseUrl picks it.
     */
    private fun playerInstance(channelId: Long): PlayerInstance =
        HomeActivity.getInstance().contentChannels.last { it.channelId == channelId }.dpgConfig.playerInstance
}
