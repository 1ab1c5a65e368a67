package com.draratro.axnmobile.services.dpgapi

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.draratro.axnmobile.model.AppJsonModels.GeoAvailability

import timber.log.Timber

/**
 * Reads an object whose values are GeoDetail objects and ignores their keys. write emits nothing.
 */
class GeoAdapter : TypeAdapter<GeoAvailability>() {
    override fun read(input: JsonReader?): GeoAvailability {
        val details : MutableList<GeoAvailability.GeoDetail> = mutableListOf()
        if (input == null || input.peek() == null) {
            return GeoAvailability()
        }
        try {
            input.beginObject()
            // The first key, if any, is consumed here, so the loop starts at its value.
            if (input.hasNext()) {
                input.nextName()
            }

            while (input.hasNext()) {
                // consume the name, if exists, but don't use it or we would be stuck
                if (input.peek()== JsonToken.NAME) {
                    input.skipValue()
                }

                // Each value is parsed by a new Gson with default field mapping.
                val detail = Gson().fromJson<GeoAvailability.GeoDetail>(input, GeoAvailability.GeoDetail::class.java)

                details.add(detail)
            }
            input.endObject()
        }catch (e:Exception){
            Timber.d(e)
            throw e
        }

        val availability = GeoAvailability()
        availability.setDetails(details)
        return availability
    }

    override fun write(out: JsonWriter?, value: GeoAvailability?) {

    }

}
