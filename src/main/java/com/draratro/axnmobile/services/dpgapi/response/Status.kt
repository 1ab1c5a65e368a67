/*
 * Gson maps an API response's status block into these nullable fields. The subcode, its
 * description and additionalInfo are typed Any?, so they take whatever JSON value type arrives.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("messageSubCodeDescription")
    val messageSubCodeDescription: Any? = null,
    @SerializedName("messageCodeDescription")
    val messageCodeDescription: String? = null,
    @SerializedName("messageSubCode")
    val messageSubCode: Any? = null,
    @SerializedName("additionalInfo")
    val additionalInfo: Any? = null,
    @SerializedName("messageCode")
    val messageCode: String? = null,
    @SerializedName("message")
    val message: String? = null
)
