/*
 * Integer constants for the scene play mode, with period and final sub-modes for subject tests.
 */
package com.melrivik.android.model.learn;

public interface SceneMode {
    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;

    int MODE_SUBJECT_TEST = 3; // 学科测试模式

    interface SubjectTestMode {
        int MODE_PERIOD = 1;
        int MODE_FINAL = 2;
    }
}
