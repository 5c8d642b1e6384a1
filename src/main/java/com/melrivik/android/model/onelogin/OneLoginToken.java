/*
 * Holds a one-click login token with its operator, expiry, phone number, and a nested Others
 * object carrying one extra string.
 */
package com.melrivik.android.model.onelogin;

/**
 * 一键登录凭证
 */
public class OneLoginToken {

    public int operator;

    public int expiresIn;

    public String token;

    public String phone;

    public Others others;

    public static class Others {

        public String gwAuth;
    }
}
