package com.melrivik.android.sync;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

class MapTypeReferenceOne extends TypeReference<Map<String, Object>> {

    final UserDataStore owner;

    MapTypeReferenceOne(UserDataStore owner) {
        this.owner = owner;
    }
}
