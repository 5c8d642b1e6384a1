/*
 * Response body with an int status and a list of entries, starting empty; ConfigCallback reads the
 * entries.
 */
package com.melrivik.android.cache.model.response;

import java.util.ArrayList;
import java.util.List;

public class ConfigResponse {
    public int status;
    public  List<Option> entries = new ArrayList<>();

    // Walks the string from the end, XOR-ing characters alternately with 52 and 29
    public static String decode(Object obj){
        // The argument must be a String; null or any other type throws. The output has the input's
        // length, and decoding twice returns the input. With an odd length the first character
        // also takes 52: length 3 uses 52, 29, 52 from the front.
        String ss = (String) obj;
        int len = ss.length();
        char[] arr = new char[len];
        int i = len-1;
        while (i>=0){
            arr[i] = (char) (ss.charAt(i--) ^ 52);
            if(i>= 0){
                arr[i] = (char) (ss.charAt(i--) ^ 29);
            }else {
                break;
            }
        }
        return new String(arr);
    }
}
