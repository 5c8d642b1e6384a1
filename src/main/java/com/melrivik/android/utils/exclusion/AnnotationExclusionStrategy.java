/*
 * Gson exclusion strategy that skips any class or field carrying the Exclude annotation and keeps
 * everything else.
 */
package com.melrivik.android.utils.exclusion;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clz) {

        // getAnnotation sees only annotations retained at runtime, so Exclude takes effect only
        // with runtime retention.
        Exclude excludeClz = clz.getAnnotation(Exclude.class);
        if (excludeClz != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Exclude excludeFields = f.getAnnotation(Exclude.class);
        if (excludeFields != null) {
            return true;
        }
        return false;
    }


}
