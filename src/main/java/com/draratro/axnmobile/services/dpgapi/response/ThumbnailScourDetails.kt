/*
 * Gson fills a URL pattern and an interval in seconds, both nullable; Serializable lets the whole
 * object go through Java serialization.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThumbnailScourDetails(
    @SerializedName("UrlPattern")
    val urlPattern: String? = null,
    @SerializedName("IntervalSeconds")
    val intervalSeconds: Int? = null
) : Serializable
