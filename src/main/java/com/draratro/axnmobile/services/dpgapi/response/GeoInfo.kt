/*
 * Body returned by getGeoInfo, holding the country and IP address the service reports.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

/**
 * Every JSON key is capitalized except status, and each missing key stays null.
 */
data class GeoInfo (
    @SerializedName("CountryName") val countryName: String? = null,
    @SerializedName("ID") val iD: Int? = null,
    @SerializedName("CountryCode") val countryCode: String? = null,
    @SerializedName("IPAddress") val iPAddress: String? = null,
    @SerializedName("status") val status: Status? = null
)
