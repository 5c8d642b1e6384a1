/*
 * Jackson type token for Map<String, Object>, used by AudioSignProvider when converting the
 * request body into a map.
 */
package com.melrivik.android.utils.asr.auth;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReference extends TypeReference<Map<String, Object>> {
    final AudioSignProvider provider;

    MapTypeReference(AudioSignProvider provider) {
        this.provider = provider;
    }
}
