/*
 * Serializable record of one matched learning session. It holds the room id, name and test stage,
 * the scene mode and subject, the knowledge ids, and the members with their avatars keyed by
 * string, plus the owner and a member limit. The LEARN_FROM constants are the values for
 * learnFrom, which defaults to LEARN_FROM_HOME_SINGLE. compactRoundNum clamps the round count, and
 * isSingleMode checks the scene mode.
 */
package com.melrivik.android.model.api;

import com.melrivik.android.model.learn.SceneMode;
import com.melrivik.android.model.user.AvatarModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于存储在线匹配的结果
 */

public class OnlineMatch implements Serializable {

    public static final int LEARN_FROM_HOME_SINGLE = 1;
    public static final int LEARN_FROM_HOME_MULTI = 2;
    public static final int LEARN_FROM_REVIEW_LEARN = 3;
    public static final int LEARN_FROM_REVIEW_RELEARN = 4;
    public static final int LEARN_FROM_RESULT_SINGLE = 5;
    public static final int LEARN_FROM_RESULT_MULTI = 6;
    public static final int LEARN_FROM_TEST = 7;

    public String room_id;
    public String room_name;
    public int room_test_stage;
    public int scene_mode;
    public String subjectId;
    public String subjectName;
    /**
     * The lists and the map start empty, so a new match holds no null collections until they are
     * reassigned.
     */
    public List<String> special_knowledge_ids = new ArrayList<>();
    public List<String> userList = new ArrayList<>();
    public HashMap<String, AvatarModel> userAvatar = new HashMap<>();
    public String ownerId;
    public int maxMemberNum;
    public boolean isFromReview = false;
    public String created_at;
    public String subjectCategory;
    public int learnKnowledgeRange;
    /**
     * Defaults to 1; compactRoundNum still covers smaller values set later.
     */
    public int roundNum = 1;
    public int learnFrom = LEARN_FROM_HOME_SINGLE;
    public boolean firstInit = false;

    /**
     * Returns at least 1: a roundNum of 0 or -3 gives 1, and a roundNum of 4 gives 4.
     */
    public int compactRoundNum() {
        if (roundNum < 1) {
            return 1;
        }
        return roundNum;
    }

    /**
     * Any scene_mode other than SceneMode.MODE_MULTI counts as single, unknown values included.
     */
    public boolean isSingleMode() {
        return this.scene_mode != SceneMode.MODE_MULTI;
    }
}
