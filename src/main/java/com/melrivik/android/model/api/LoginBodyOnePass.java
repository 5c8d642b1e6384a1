/*
 * Login body for the one-pass path, carrying a token, a network type, an auth string and os_type.
 * The two constructors fill os_type through decoders on different classes: CreateRoomBody, with
 * keys 43 and 75, in the no-argument one, and RoomState, with keys 10 and 46, in the
 * three-argument one. Its own static decoder XORs characters with 77 and 78.
 */
package com.melrivik.android.model.api;

public class LoginBodyOnePass {

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decodeXorString(Object obj) {
        char xor1 = (char) 77;
        char xor2 = (char) 78;
        String input = (String) obj;
        char[] array = new char[input.length()];

        for (int i = array.length - 1; i >= 0; i -= 2) {
            array[i] = (char) (xor1 ^ input.charAt(i));
            if ((i - 1) >= 0) {
                array[i - 1] = (char) (xor2 ^ input.charAt(i - 1));
            } else {
                break;
            }
        }

        return new String(array);
    }

    // 本机号码校验包
    public String token;

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public int net_type = 0;
    public String os_type;

    public String auth;

    public LoginBodyOnePass() {
        os_type = CreateRoomBody.decodeXorString("");
    }

    public LoginBodyOnePass(String token, int net_type, String auth) {
        os_type = RoomState.decodeXorString("");
        this.token = token;
        this.net_type = net_type;
        this.auth = auth;
    }
}
