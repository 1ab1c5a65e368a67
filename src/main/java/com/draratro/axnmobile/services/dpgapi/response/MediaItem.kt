package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Type value for Widevine-protected DASH streams; Kotlin string equality is case-sensitive.
 */
const val VIDEO_TYPE = "Widevine_DASH"

/**
 * This is the body of getMedia. Every field is nullable, so missing keys leave null. Serializable
 * because GeneralContentWrapper keeps it as a field.
 */
data class MediaItem(
    @SerializedName("ID") val iD: Int? = null,
    @SerializedName("GUID") val gUID: String? = null,
    @SerializedName("Title") val title: String? = null,
    @SerializedName("Description") val description: String? = null,
    @SerializedName("Images") val images: Images? = null,
    @SerializedName("MediaURLs") val mediaURLs: List<MediaURLsItem?>? = null,
    @SerializedName("DurationInSeconds") val durationInSeconds: String? = null,
    @SerializedName("MediaTypeDisplayValue") val mediaTypeDisplayValue: String? = null
) : Serializable
