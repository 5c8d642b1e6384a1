/*
 * Gives voice timbre codes, male and female variants, in a source-retained annotation type. The
 * numbering skips 6 and 8, so the codes cannot serve as list indexes.
 */
package com.melrivik.android.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 音色名称
 */
@Retention(RetentionPolicy.SOURCE)

public @interface VoiceType {
    int VOICE_MALE_1 = 0;
    int VOICE_FEMALE_1 = 1;
    int VOICE_MALE_2 = 2;
    int VOICE_FEMALE_2 = 3;
    int VOICE_MALE_3 = 4;
    int VOICE_FEMALE_3 = 5;
    int VOICE_FEMALE_4 = 7;
    int VOICE_FEMALE_5 = 9;
    int VOICE_FEMALE_6 = 10;
}
