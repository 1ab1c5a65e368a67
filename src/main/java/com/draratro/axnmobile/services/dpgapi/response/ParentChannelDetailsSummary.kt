/*
 * Holds a parent channel's summary read from JSON, with each property bound to its key by
 * SerializedName.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys missing from the JSON leave their null defaults, and the two Any? fields accept whatever
 * JSON value type arrives.
 */
data class ParentChannelDetailsSummary(
    @SerializedName("WhyItCracklesHTML")
    val whyItCracklesHTML: Any? = null,
    @SerializedName("SplashVideoUrl")
    val splashVideoUrl: Any? = null,
    @SerializedName("Description")
    val description: String? = null,
    @SerializedName("ShortName")
    val shortName: String? = null,
    @SerializedName("MinimumAge")
    val minimumAge: Int? = null,
    @SerializedName("ID")
    val iD: Int? = null,
    @SerializedName("WhyItCrackles")
    val whyItCrackles: String? = null,
    @SerializedName("Name")
    val name: String? = null
) : Serializable
