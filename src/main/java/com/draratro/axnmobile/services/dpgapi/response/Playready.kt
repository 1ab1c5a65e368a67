/*
 * Holds the PlayReady "url" read from JSON by Gson; it is null when missing.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class Playready(
    @SerializedName("url")
    val url: String? = null
)
