/*
 * Gson model for ad settings that maps capitalized JSON keys to properties.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * siteName and networkId are Any?, so Gson keeps whatever JSON type arrives, such as a string or a
 * Double.
 */
data class AdConfigInfo(
    @SerializedName("SiteName") val siteName: Any? = null,
    @SerializedName("AdTag") val adTag: String? = null,
    @SerializedName("SiteSection") val siteSection: String? = null,
    @SerializedName("NetworkId") val networkId: Any? = null,
    @SerializedName("AssetId") val assetId: Int? = null
):Serializable
