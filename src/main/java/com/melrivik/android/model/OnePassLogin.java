/*
 * Plain holder for an appid and appkey string pair, with no behavior.
 */
package com.melrivik.android.model;

public class OnePassLogin {
    public String appid;
    public String appkey;
}
