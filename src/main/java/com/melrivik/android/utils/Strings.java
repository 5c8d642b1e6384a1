/*
 * Reads A/B config values from App, comparing one to a number and another to a string. Each of
 * these methods swallows exceptions and falls back to a fixed result. Also provides the
 * character-level unscramble that other classes here call to build their constants.
 */
package com.melrivik.android.utils;

import com.melrivik.android.App;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.couchdbresponse.ErrorResponse;

public class Strings {
    /**
     * 检测flag
     */

    public static boolean isFlagSet() {
        try {
            // Asks for the value with default 1 and returns true only when it equals 2; any
            // exception gives false.
            return App.getAbConfigValue(CreateRoomBody.decodeXorString(""), 1) == 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检测flag，返回对应文案
     */

    public static String resolveLabel() {
        try {
            // The constant is the receiver of equals, so a null config value gives false instead
            // of throwing.
            boolean matches = ErrorResponse.decodeString("").equals(App.getAbConfigValue(CreateRoomBody.decodeXorString(""), ErrorResponse.decodeString("")));
            if (matches) {
                return CreateRoomBody.decodeXorString("");
            }
        } catch (Exception e) {
        }

        return ErrorResponse.decodeString("");
    }

    public static boolean isMatching() {
        try {
            return ErrorResponse.decodeString("").equals(App.getAbConfigValue(CreateRoomBody.decodeXorString(""), ErrorResponse.decodeString("")));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Walks from the last index back to the first. The last character is XOR-ed with 56, the one
     * before it with 70, and so on alternately. For a 3-character input, indexes 2, 1 and 0 use
     * 56, 70 and 56. A non-String argument makes the cast throw.
     */
    public static String unscramble(Object s) {
        String str = (String) s;

        // 从末尾开始，交替使用两个异或键

        char[] out = new char[str.length()];

        for (int i = out.length - 1; i >= 0; i--) {

            char c = str.charAt(i);

            out[i] = (char) (c ^ 56);

            if (--i < 0)

                break;

            c = str.charAt(i);

            out[i] = (char) (c ^ 70);

        }

        return new String(out);

    }

}
