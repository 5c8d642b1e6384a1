/*
 * A parsed glyph: its bounds and its character, which Gson reads from the JSON key "char".
 */
package com.melrivik.android.cache.model.response;

import com.google.gson.annotations.SerializedName;

public class Glyph {

    public Bounds bounds;
    @SerializedName(value = "char")
    public String character;

    // Walks the string from the end, XOR-ing characters alternately with 26 and 25
    public static String decode(Object obj){
        // Same walk as ConfigResponse.decode, with 26 and 25. A length-4 input uses 25, 26, 25, 26
        // from the front, and decoding twice returns the input.
        String ss = (String) obj;
        int len = ss.length();
        char[] arr = new char[len];
        int i = len-1;
        while (i>=0){
            arr[i] = (char) (ss.charAt(i--) ^ 26);
            if(i>= 0){
                arr[i] = (char) (ss.charAt(i--) ^ 25);
            }else {
                break;
            }
        }
        return new String(arr);
    }
}
