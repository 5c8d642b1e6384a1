/*
 * Serializable snapshot of a room's learning state. It holds the current knowledge and question
 * ids, a countdown, assist data and many feature flags, plus two maps from a string key to a set
 * of strings. Every flag starts false except enable_invite, which starts true. A static decoder
 * keyed 10 and 46 is also called from LoginBodyOnePass.
 */
package com.melrivik.android.model.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class RoomState implements Serializable {

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decodeXorString(Object obj) {
        char xor1 = (char) 10;
        char xor2 = (char) 46;
        String input = (String) obj;
        char[] array = new char[input.length()];

        // The last char uses key 10 and the one before it 46. For length 3, index 2 uses 10, index
        // 1 uses 46 and index 0 uses 10.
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

    public String knowledge_id;
    public int count_down;
    public String question_id;
    public String last_persistent_msg_id;
    public String assist_data;
    public String assist_id;
    public String last_refresh_progress_type;
    public boolean assist_only_owner_visible;
    public boolean show_all_answer;
    public boolean enable_skip_current;
    public boolean learning = false;
    public boolean room_owner_exit = false;
    public boolean enable_background_music = false;
    public boolean enable_robot_answer_loading = false;
    public boolean enable_edit_input = false;
    public boolean enable_select_option = false;
    public boolean enable_invite = true;

    /**
     * Starts as an empty map; each key maps to a set, so repeated entries under one key are kept
     * once.
     */
    public HashMap<String, HashSet<String>> question_answered_members = new HashMap<>();

    //小伙伴编辑输入框
    public HashMap<String, HashSet<String>> user_assist_input = new HashMap<>();
}
