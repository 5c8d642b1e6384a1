package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReferenceTwo extends TypeReference<Map<String, Object>> {

    final UserDataStore owner;

    MapTypeReferenceTwo(UserDataStore owner) {
        this.owner = owner;
    }
}
