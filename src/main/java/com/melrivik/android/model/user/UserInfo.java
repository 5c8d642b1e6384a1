package com.melrivik.android.model.user;

import com.melrivik.android.model.api.LoginResponse;

/**
 * 用户信息: the user as the server answers it (login, modify) and as the user's store keeps it.
 */
public class UserInfo {
    public String id;
    public String phone;
    public String name;
    public String create_time;
    public LoginResponse.UserExtData ext_data;
}
