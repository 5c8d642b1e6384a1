/*
 * Holds one public string value and nothing else.
 */
package com.melrivik.android.cache.model;

public class Token {
    public String value;
}
