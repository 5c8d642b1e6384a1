/*
 * Pairs a date string with a URL; the no-argument constructor leaves both null.
 */
package com.melrivik.android.model.activities;

public class JoinCamp {

    public JoinCamp() {
    }

    public JoinCamp(String date, String url) {
        this.date = date;
        this.url = url;
    }

    public String date;
    public String url;
}
