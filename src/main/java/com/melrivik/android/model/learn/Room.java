/*
 * Gson-mapped room with its id, subject name, creator, partners, timestamps and an extension
 * block, plus a factory that builds a RoomExt for the current user. create reads owner identity,
 * the current subject, stored preferences and the completed-knowledge count from the UserManager,
 * PreferenceStore and UserDataStore singletons, so these must be ready first. GlobalRoom stores
 * rooms keyed by room_id and accepts only those whose room_id and room_name are both non-empty.
 */
package com.melrivik.android.model.learn;

import com.google.gson.annotations.SerializedName;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {

    /**
     * The JSON key "id" maps to room_id, which GlobalRoom uses as its registry key.
     */
    @SerializedName("id")
    public String room_id;
    //群聊名字
    @SerializedName("subject")
    public String room_name;
    @SerializedName("creator_user")
    public Partner owner;
    @SerializedName("partner_user_list")
    public List<Partner> partnerList;
    @SerializedName("create_time")
    public String created_at;
    @SerializedName("update_time")
    public String update_time;
    @SerializedName("ext_data")
    public RoomExt ext_data;
    public boolean available = true;
    public boolean robotMode = false;

    /**
     * Returns a new RoomExt rather than a Room. partner_ext starts empty, and fields not set here
     * (create_at, subject_id and others) keep their defaults.
     */
    public static RoomExt create(int scene_mode, String room_title, int max_member_num, int learn_knowledge_range) {
        RoomExt roomExt = new RoomExt();
        roomExt.max_member_num = max_member_num;
        roomExt.learn_knowledge_range = learn_knowledge_range;
        roomExt.partner_ext = new HashMap<>();
        roomExt.owner_db_name = UserManager.getInstance().getDbName();
        roomExt.owner_id = UserManager.getInstance().getUserId();
        roomExt.owner_nick_name = UserManager.getInstance().getNickName();
        roomExt.scene_mode = scene_mode;
        roomExt.room_title = room_title;
        roomExt.subject_model = UserManager.getInstance().getCurrentSubject();
        roomExt.client_emcee_config = PreferenceStore.getAllValues();
        // Reads subject_model.subjectId, so a current subject must be set. The count is the size
        // of that subject's completed-knowledge id list.
        roomExt.complete_knowledge_num = UserDataStore.getInstance().getCompletedKnowledgeIdsByTime(roomExt.subject_model.subjectId).size();
        return roomExt;
    }

    public static class RoomExt {

        public String owner_id;
        public String owner_nick_name;
        public String owner_db_name;
        public String room_title;
        public long create_at;
        /**
         * round_num starts at 1, while create_at stays 0 unless assigned.
         */
        public int round_num = 1;
        public int scene_mode;
        public SubjectModel subject_model;

        //0:use all knowledge
        //1:use not master knowledge
        //2:use master knowledge
        public int learn_knowledge_range ;

        //已学知识点数
        public int complete_knowledge_num;
        public Map<String, AvatarModel> partner_ext ;
        public int max_member_num ;

        public int client_version;

        /**
         * The platform string is decoded each time a RoomExt is constructed.
         */
        public String platform = ScoreResultFinal.xorDecode("");

        public boolean merge_system_message_group = true;
        /**
         * The capability flags in this block all default to true, and learning defaults to false.
         */
        public boolean support_learn_continuity = true;
        public boolean optimize_message_persistent = true;
        //support server compute estimate
        public boolean support_server_compute_estimate = true;

        ///////////////////////////////////////////////////////////////////////////////////////////

        public boolean learning = false;

        public List<String> special_knowledge_ids = new ArrayList<>();

        /**
         * create replaces this default empty map with PreferenceStore.getAllValues().
         */
        public HashMap<String,Object> client_emcee_config = new HashMap<>();

        /**
         * Defaults to OnlineMatch.LEARN_FROM_HOME_SINGLE unless changed after construction.
         */
        public int learnFrom = OnlineMatch.LEARN_FROM_HOME_SINGLE;
        //房间测评阶段
        public int room_test_stage;

        public String subject_id;
        public String subject_category;
        public String subject_name;

    }

    public static class Partner{
        public String id;
        public String name;
    }

}
