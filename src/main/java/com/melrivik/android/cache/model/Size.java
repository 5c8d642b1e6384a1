package com.melrivik.android.cache.model;

public class Size {
    public int width;
    public int height;
    /**
     * The no-argument constructor leaves width and height at zero.
     */
    public Size(){

    }

    public Size(int w, int h){
        this.width = w;
        this.height = h;
    }
}
