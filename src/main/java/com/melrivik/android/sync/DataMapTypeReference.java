/*
 * Gives Jackson the full Map<String, Object> type for reading JSON, and keeps its owning
 * UserDataStore.
 */
package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class DataMapTypeReference extends TypeReference<Map<String, Object>> {

    final UserDataStore owner;

    DataMapTypeReference(UserDataStore owner) {
        this.owner = owner;
    }
}
