/*
 * Request body for creating a room. The room title is sent under the JSON key subject, the room
 * ext data under ext_data, and enable_emcee_actor defaults to true because no constructor sets it.
 * A static decoder XORs characters with the keys 43 and 75.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melrivik.android.model.learn.Room;

public class CreateRoomBody {
    @SerializedName("subject")
    @Expose
    private String room_title;

    @SerializedName("ext_data")
    @Expose
    private Room.RoomExt ext_data;

    @SerializedName("enable_emcee_actor")
    @Expose
    private boolean enable_emcee_actor = true;

    public CreateRoomBody(String room_title, Room.RoomExt ext_data) {
        this.room_title = room_title;
        this.ext_data = ext_data;
    }

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decodeXorString(Object obj) {
        char xor1 = (char) 43;
        char xor2 = (char) 75;
        String input = (String) obj;
        char[] array = new char[input.length()];

        // The last index takes key 75 and the one before it 43. For length 2, index 1 uses 75 and
        // index 0 uses 43; for length 1, only index 0 is set, with 75.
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
