package com.draratro.axnmobile.services.dpgapi.response

/**
 * Type value for Widevine-protected DASH streams; Kotlin string equality is case-sensitive.
 */
const val VIDEO_TYPE = "Widevine_DASH"
