/*
 * Captures Map<String, Object> as a full generic type, so Jackson can deserialize into a
 * string-keyed map. It also keeps a reference to its owning UserDataStore.
 */
package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReference extends TypeReference<Map<String, Object>> {
    final UserDataStore owner;

    MapTypeReference(UserDataStore ownerStore) {
        this.owner = ownerStore;
    }
}
