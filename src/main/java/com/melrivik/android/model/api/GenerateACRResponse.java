/*
 * A URL and a signature string returned together.
 */
package com.melrivik.android.model.api;

public class GenerateACRResponse {
    public String url;
    public String signature;
}
