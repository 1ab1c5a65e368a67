/*
 * Body returned by getParentConfig; only playerInstance is read.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName

data class DefaultConfig(
    @SerializedName("playerInstance") val playerInstance: PlayerInstance? = null
)
