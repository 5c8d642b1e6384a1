/*
 * Holds a total learning duration and a static helper that turns an XOR-masked string back into
 * plain text.
 */
package com.melrivik.android.model.couchdb;

public class Statistic {
    public int totalLearnDuration;

    public Statistic(int totalLearnDuration) {
        this.totalLearnDuration = totalLearnDuration;
    }

    /**
     * The argument must be a String, or the cast throws. An empty input gives an empty result. The
     * last character uses key 0x79, the one before it 0x28, and the keys alternate toward the
     * start, so in a length-4 input indices 3 and 1 use 0x79 and indices 2 and 0 use 0x28.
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
            chars[index] = (char) (current ^ 0x79);
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            chars[previous] = (char) (text.charAt(previous) ^ 0x28);
        }
        return new String(chars);
    }
}
