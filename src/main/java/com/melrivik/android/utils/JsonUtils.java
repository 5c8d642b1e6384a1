/*
 * Serializes objects to JSON and parses JSON back through one shared Gson instance. Every call
 * here uses the same AnnotationExclusionStrategy, so all of them skip the same fields.
 */
package com.melrivik.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrivik.android.utils.exclusion.AnnotationExclusionStrategy;

import java.lang.reflect.Type;

public class JsonUtils {
  private static final Gson gson = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy()).create();

  public static String toJson(Object object) {
    return gson.toJson(object);
  }

  public static <T> T fromJson(byte[] body, Class<T> clazz) {
    // A null byte array gives null without reaching Gson. Other bytes are turned into text with
    // the platform default charset.
    if (body == null) return null;
    return fromJson(new String(body), clazz);
  }

  public static <T> T fromJson(String body, Class<T> clazz) {
    return gson.fromJson(body, clazz);
  }

  public static <T> T fromJson(String body, Type type) {
    return gson.fromJson(body, type);
  }
}
