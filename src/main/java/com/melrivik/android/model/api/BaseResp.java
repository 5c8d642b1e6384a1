/*
 * Generic response envelope with a code string, a msg string and a payload of type T, plus a
 * static character decoder.
 */
package com.melrivik.android.model.api;

public class BaseResp<T> {
    public String code;
    public String msg;
    public T payload;

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decodeXorString(Object obj) {
        char xor1 = (char) 10;
        char xor2 = (char) 87;
        String input = (String) obj;
        char[] array = new char[input.length()];

        // Walks from the last index down in steps of two: the last char is XORed with 87 and the
        // one before it with 10. For length 3, index 2 uses 87, index 1 uses 10 and index 0 uses
        // 87, then the loop breaks. A non-String argument fails the cast.
        for (int i = array.length - 1; i >= 0; i -= 2) {
            array[i] = (char) (xor2 ^ input.charAt(i));
            if ((i - 1) >= 0) {
                array[i - 1] = (char) (xor1 ^ input.charAt(i - 1));
            } else {
                break;
            }
        }

        return new String(array);
    }
}
