package com.melrivik.android.newpackge.entity;

/** A top-level subject category, as a selectable tab. */
public class TopCategory {
    public String name;
    public boolean selected;
}
