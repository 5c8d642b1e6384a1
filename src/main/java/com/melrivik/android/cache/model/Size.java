package com.melrivik.android.cache.model;

public class Size {
    public int x;
    public int y;
    /**
     * The no-argument constructor leaves x and y at zero.
     */
    public Size(){

    }

    public Size(int w, int h){
        this.x = w;
        this.y = h;
    }
}
