/*
 * Subclassing TypeReference keeps the Map<String, Object> type at runtime for Jackson; it also
 * holds a UserDataStore.
 */
package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class DailyStatisticMapTypeReference extends TypeReference<Map<String, Object>> {

    final UserDataStore owner;

    DailyStatisticMapTypeReference(UserDataStore owner) {
        this.owner = owner;
    }
}
