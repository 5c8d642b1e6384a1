/*
 * Describes one action a scene can trigger: a numeric action_type plus string payloads,
 * Serializable so it can travel inside SceneTimeLeft. The static factories build sound actions
 * with the fixed type 35. formatString maps an action type number to a string by dispatching to
 * one of two external string decoders.
 */
package com.melrivik.android.model.learn;

import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.utils.StudyTimer;

import java.io.Serializable;

public class SceneAction implements Serializable {
    public int action_type = 0;
    public String action_data;
    public String action_uid;
    public String extra_data;
    public long trigger_at;

    /**
     * Overload with no action_uid; the sound URL goes into action_data.
     */
    public static SceneAction createSoundAction(String sound_url) {
        return createSoundAction(null, sound_url);
    }

    /**
     * Type 35 is the only action type this class assigns by itself; the second argument becomes
     * action_data, so callers pass the sound reference there.
     */
    public static SceneAction createSoundAction(String action_uid, String action_data) {
        SceneAction action = new SceneAction();
        action.action_type = 35;
        action.action_data = action_data;
        action.action_uid = action_uid;
        return action;
    }

    /**
     * Leaves action_type at 0 and every string field null.
     */
    public SceneAction() {}

    public SceneAction(int action_type) {
        this.action_type = action_type;
    }

    public SceneAction(int action_type, String action_data) {
        this.action_type = action_type;
        this.action_data = action_data;
    }

    /**
     * Picks a branch through a chain of equality checks, with successive branches alternating
     * between the two decoders. Types 5 and 39 share one branch. Any type not listed, for example
     * 10, 11, 14, 27 or a negative number, falls through to the last return inside the block.
     */
    public static String formatString(int type) {
        if (type == 0) {
            return JoinRoomBody.decodeXorString("");
        }
        if (type == 1) {
            return StudyTimer.unscramble("");
        }
        if (type == 2) {
            return JoinRoomBody.decodeXorString("");
        }
        if (type == 3) {
            return StudyTimer.unscramble("");
        }
        if (type == 4) {
            return JoinRoomBody.decodeXorString("");
        }
        // Every type except 5 and 39 enters this block; those two skip it and reach the return at
        // the end of the method.
        if (type != 5 && type != 39) {
            if (type == 6) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 7) {
                return StudyTimer.unscramble("");
            }
            if (type == 8) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 9) {
                return StudyTimer.unscramble("");
            }
            if (type == 12) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 17) {
                return StudyTimer.unscramble("");
            }
            if (type == 16) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 15) {
                return StudyTimer.unscramble("");
            }
            if (type == 18) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 13) {
                return StudyTimer.unscramble("");
            }
            if (type == 19) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 20) {
                return StudyTimer.unscramble("");
            }
            if (type == 21) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 22) {
                return StudyTimer.unscramble("");
            }
            if (type == 23) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 24) {
                return StudyTimer.unscramble("");
            }
            if (type == 25) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 26) {
                return StudyTimer.unscramble("");
            }
            if (type == 28) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 30) {
                return StudyTimer.unscramble("");
            }
            if (type == 31) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 32) {
                return StudyTimer.unscramble("");
            }
            if (type == 33) {
                return JoinRoomBody.decodeXorString("");
            }
            if (type == 98) {
                return StudyTimer.unscramble("");
            }
            if (type == 99) {
                return JoinRoomBody.decodeXorString("");
            }
            // Reached for any type not matched above.
            return StudyTimer.unscramble("");
        }
        return StudyTimer.unscramble("");
    }
}
