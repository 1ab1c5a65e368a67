/*
 * Holds the image references of a response as one nullable string per size key, plus a nested
 * ParentChannelImages object. Gson fills each field from the JSON key named in its SerializedName
 * annotation.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter defaults to null, so Kotlin emits a no-argument constructor and any size key
 * missing from the JSON stays null. It is Serializable because a Serializable MediaItem holds it
 * as a field.
 */
data class Images(@SerializedName("Img_1024x1024") val img1024x1024: String? = null,
					   @SerializedName("Img_1280x720") val img1280x720: String? = null,
					   @SerializedName("Img_398x224") val img398x224: String? = null,
					   @SerializedName("Img_460x460") val img460x460: String? = null,
					   @SerializedName("Img_460x330") val img460x330: String? = null,
					   @SerializedName("Img_OneSheet_220x330") val imgOneSheet220x330: String? = null,
					   @SerializedName("Img_220x124") val img220x124: String? = null,
					   @SerializedName("Img_220x220") val img220x220: String? = null,
					   @SerializedName("Img_806x453") val img806x453: String? = null,
					   @SerializedName("ParentChannelImages") val parentChannelImages: ParentChannelImages? = null,
					   @SerializedName("Img_587x330") val img587x330: String? = null,
					   @SerializedName("Img_700x330") val img700x330: String? = null,
					   @SerializedName("Img_1920x1080") val img1920x1080: String? = null,
                       @SerializedName("Img_700x394") val img700x394: String? = null) : Serializable
