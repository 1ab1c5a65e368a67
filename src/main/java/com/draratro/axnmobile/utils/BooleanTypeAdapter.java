/*
 * Gson deserializer that reads a JSON boolean into an Integer, turning true into 1 and false into
 * 0, for fields stored as numbers.
 */
package com.draratro.axnmobile.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer<Integer> {
  @Override
  public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return json.getAsBoolean() ? 1 : 0;
  }
}
