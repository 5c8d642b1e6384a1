/*
 * This subclass lets Jackson see Map<String, Object> at runtime, and it holds a UserDataStore.
 */
package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class DocumentMapTypeReference extends TypeReference<Map<String, Object>> {

    final UserDataStore owner;

    DocumentMapTypeReference(UserDataStore owner) {
        this.owner = owner;
    }
}
