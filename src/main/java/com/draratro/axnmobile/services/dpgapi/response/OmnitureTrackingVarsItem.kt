/*
 * Holds one key-value pair of nullable strings, which Gson reads from Key and Value.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OmnitureTrackingVarsItem(@SerializedName("Value") val value: String? = null,
									 @SerializedName("Key") val key: String? = null) : Serializable
