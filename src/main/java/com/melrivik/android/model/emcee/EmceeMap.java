/*
 * Plain holder for an emcee entry: its id, emcee_id and name strings.
 */
package com.melrivik.android.model.emcee;

public class EmceeMap {
    public String id;
    public String emcee_id;
    public String name;
}
