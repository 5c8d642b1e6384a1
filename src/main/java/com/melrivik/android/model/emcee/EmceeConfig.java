/*
 * Pairs a map from subject key to that subject's emcee entries with an emcee body string. The
 * static create is a plain factory over the constructor.
 */
package com.melrivik.android.model.emcee;

import java.util.HashMap;
import java.util.List;

public class EmceeConfig {
    public HashMap<String, List<EmceeMap>> subject_emcee_map = new HashMap<>();
    public String emceeBody;

    public EmceeConfig(HashMap<String, List<EmceeMap>> subject_emcee_map, String emceeBody) {
        // The passed map is stored by reference and replaces the default empty map, so a null
        // argument leaves the field null.
        this.subject_emcee_map = subject_emcee_map;
        this.emceeBody = emceeBody;
    }

    public static EmceeConfig create(HashMap<String, List<EmceeMap>> subject_emcee_map, String emceeBody) {
        return new EmceeConfig(subject_emcee_map, emceeBody);
    }
}
