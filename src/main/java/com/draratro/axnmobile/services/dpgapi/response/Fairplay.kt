/*
 * FairPlay certificate and license url strings, each null when absent.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class Fairplay(
    @SerializedName("certificate") val certificate: String? = null,
    @SerializedName("url") val url: String? = null
)
