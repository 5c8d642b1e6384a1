/*
 * Carries an error code and message in fields marked @Expose for Gson, read back through two
 * getters, and has a static XOR unmasking helper.
 */
package com.melrivik.android.model.couchdbresponse;

import com.google.gson.annotations.Expose;

public class ErrorResponse {

    @Expose
    private String msg;
    @Expose
    private String code;

    public String getErrorCode(){
        return code;
    }

    public String getReason(){
        return msg;
    }

    /**
     * The last character and every second one before it use key 0x14, and the others use 0x1a. For
     * a length-3 input, indices 2 and 0 use 0x14 and index 1 uses 0x1a.
     */
    public static String decodeString(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // walks from the end, XOR-ing characters with two alternating keys
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x14);
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            chars[previous] = (char) (text.charAt(previous) ^ 0x1a);
        }
        return new String(chars);
    }

}
