/*
 * Keeps a process-wide map from string keys to arbitrary objects behind a lazily created
 * singleton, so separate parts of the app can pass values to each other by key. The four key
 * constants are computed by static decode calls when the class loads.
 */
package com.melrivik.android.utils;

import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.model.api.RoomState;

import java.util.HashMap;

public class ObjectStore {

    public static final String KEY_FIRST = RoomState.decodeXorString("");
    public static final String KEY_SECOND = ConfigResponse.decode("");
    public static final String KEY_THIRD = RoomState.decodeXorString("");
    public static final String KEY_FOURTH = ConfigResponse.decode("");

    private static ObjectStore instance;

    /**
     * put and get go straight to this public, unsynchronized HashMap. A repeated key overwrites
     * the earlier value, and a missing key reads as null.
     */
    public HashMap<String,Object> values = new HashMap<>();

    private ObjectStore(){
    }

    public static ObjectStore getInstance(){
        if(instance == null){
            synchronized (ObjectStore.class){
                if(instance == null){
                    instance = new ObjectStore();
                }
            }
        }
        return instance;
    }

    public void put(String key,Object obj){
        values.put(key,obj);
    }

    public Object get(String key){
        return values.get(key);
    }


}
