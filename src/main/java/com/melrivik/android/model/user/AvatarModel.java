/*
 * Holds an avatar's id, sign, extension and url, plus a static helper that XORs each character of
 * a string with one of two keys.
 */
package com.melrivik.android.model.user;

import java.io.Serializable;

public class AvatarModel implements Serializable {

    public String id;

    public String sign;

    public String ext;

    public String url;

    public AvatarModel() {
    }

    public AvatarModel(String id, String sign, String ext) {
        this.id = id;
        this.sign = sign;
        this.ext = ext;
    }

    /**
     * 解码经过异或处理的字符串
     */
    public static String decodeString(Object arg0) {
        // The loop walks from the last character toward the first, two at a time. The last
        // character and every second one before it are XORed with '.', and the others with 'S', so
        // the key used at each index depends on whether the length is odd or even. For example,
        // with three characters, indexes 2 and 0 use '.' and index 1 uses 'S'. A non-String
        // argument throws ClassCastException.
        String str = (String) arg0;
        char[] cArr = new char[str.length()];
        int length = str.length() - 1;
        while (length >= 0) {
            char charAt = str.charAt(length);
            int i = length - 1;
            cArr[length] = (char) (charAt ^ '.');
            // The loop stops here when the final pair has no left member, which happens for odd
            // lengths.
            if (i < 0) {
                break;
            }
            length = i - 1;
            cArr[i] = (char) (str.charAt(i) ^ 'S');
        }
        return new String(cArr);
    }
}
