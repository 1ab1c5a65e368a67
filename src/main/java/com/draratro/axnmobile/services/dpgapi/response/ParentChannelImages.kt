/*
 * Holds a parent channel's image strings read from JSON, with one nullable String per size or
 * variant, each bound to its JSON key by SerializedName rather than by the Kotlin property name.
 */
package com.draratro.axnmobile.services.dpgapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Kotlin names drop the underscores of the keys, so Img_TTU_1280x720 maps to imgTTU1280x720;
 * since every parameter defaults to null, a key missing from the response leaves that property
 * null.
 */
data class ParentChannelImages(
    @SerializedName("Img_250x141_ChannelArtTile")
    val img250x141ChannelArtTile: String? = null,
    @SerializedName("Img_300x169")
    val img300x169: String? = null,
    @SerializedName("Img_TTU_1280x720")
    val imgTTU1280x720: String? = null,
    @SerializedName("Img_160x90_ChannelArtTile")
    val img160x90ChannelArtTile: String? = null,
    @SerializedName("Img_462x260_ChannelArtTile")
    val img462x260ChannelArtTile: String? = null,
    @SerializedName("Img_520x790_OneSheetImage")
    val img520x790OneSheetImage: String? = null,
    @SerializedName("Img_360x203_ChannelArtTile")
    val img360x203ChannelArtTile: String? = null,
    @SerializedName("Img_856x640_ChannelArtTile")
    val img856x640ChannelArtTile: String? = null,
    @SerializedName("Img_320x180_ChannelArtTile")
    val img320x180ChannelArtTile: String? = null,
    @SerializedName("Img_480x270_ChannelArtTile")
    val img480x270ChannelArtTile: String? = null,
    @SerializedName("Img_1600x770")
    val img1600x770: String? = null,
    @SerializedName("Img_TTU_806x453")
    val imgTTU806x453: String? = null,
    @SerializedName("Img_TTU_398x224")
    val imgTTU398x224: String? = null,
    @SerializedName("Img_520x790_ChannelArtTile")
    val img520x790ChannelArtTile: String? = null,
    @SerializedName("Img_375x212")
    val img375x212: String? = null
) : Serializable
