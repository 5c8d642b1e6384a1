/*
 * Body for joining a room. The invitation code is sent under the JSON key share_sign and the
 * AvatarModel under ext_data, and both are set only in the constructor. A static decoder XORs
 * characters with the keys 7 and 99.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.SerializedName;
import com.melrivik.android.model.user.AvatarModel;

public class JoinRoomBody {

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decodeXorString(Object obj) {
        char xor1 = (char) 7;
        char xor2 = (char) 99;
        String input = (String) obj;
        char[] array = new char[input.length()];

        // The last index takes key 7 and the one before it 99. For a one-char input only index 0
        // is set, with key 7, and the loop breaks at once.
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

    @SerializedName("share_sign")
    private String invitationCode;

    @SerializedName("ext_data")
    private AvatarModel extData;

    public JoinRoomBody(String invitationCode, AvatarModel extData) {
        this.invitationCode = invitationCode;
        this.extData = extData;
    }
}
