/*
 * Gson maps the JSON "DRMLicenseAcquisition" object here; the field stays null if it is absent.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class PlayerInstance(
    @SerializedName("DRMLicenseAcquisition")
    val dRMLicenseAcquisition: DRMLicenseAcquisition? = null
)
