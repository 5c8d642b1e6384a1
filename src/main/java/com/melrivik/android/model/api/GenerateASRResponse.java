/*
 * Response with appid, signature and url strings, plus a nested RequestArgs type holding one
 * secretid string.
 */
package com.melrivik.android.model.api;

public class GenerateASRResponse {

    public static class RequestArgs {
        public String secretid;
    }

    public String appid;
    public String signature;
    public String url;
}
