/*
 * License settings for each DRM system, parsed from JSON. A field stays null when its key is
 * missing.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class DRMLicenseAcquisition(
    @SerializedName("playready") val playready: Playready? = null,
    @SerializedName("fairplay") val fairplay: Fairplay? = null,
    @SerializedName("widevine") val widevine: Widevine? = null
)
