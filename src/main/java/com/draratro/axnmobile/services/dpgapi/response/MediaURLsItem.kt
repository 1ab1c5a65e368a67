/*
 * Holds one entry of MediaItem's MediaURLs list as Gson reads it: a path, its type, a DRM flag
 * kept as text, and a DRM path.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JvmName annotation makes the Java getter getDRMPath instead of getDrmPath.
 */
data class MediaURLsItem(@SerializedName("Path") val path: String? = null,
						  @SerializedName("Type") val type: String? = null,
						  @SerializedName("UseDRM") val useDRM: String? = null,
						  @get:JvmName("getDRMPath") @SerializedName("DRMPath") val drmPath: String? = null) : Serializable
