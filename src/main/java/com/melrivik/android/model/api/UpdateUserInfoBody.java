/*
 * Body for updating a user: a name and the same UserExtData type used in the login response, both
 * set in the constructor.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;

public class UpdateUserInfoBody {
    @Expose
    private String name;

    @Expose
    private LoginResponse.UserExtData ext_data;

    public UpdateUserInfoBody(String name, LoginResponse.UserExtData ext_data) {
        this.name = name;
        this.ext_data = ext_data;
    }
}
